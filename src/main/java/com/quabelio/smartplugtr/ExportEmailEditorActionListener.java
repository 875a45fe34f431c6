/*
 * Handles the editor action on ExportActivity's email field. For a device without a positive
 * price, it shows a prompt whose Yes button opens CostActivity through
 * CostNavigationClickListener. Otherwise, a non-empty address that matches emailPattern shows the
 * loading dialog and hands an EmailReportTask to the activity's executor; any other input gets an
 * explanatory dialog.
 */
package com.quabelio.smartplugtr;

import android.view.KeyEvent;
import android.widget.TextView;

import digimagus.quabelio.acplug.R;

import java.util.regex.Matcher;

class ExportEmailEditorActionListener implements TextView.OnEditorActionListener {

    final ExportActivity activity;

    ExportEmailEditorActionListener(final ExportActivity exportActivity) {
        this.activity = exportActivity;
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // The price check comes first, so for a device priced 0 the address is never read.
        if (activity.deviceInfo.getPrice() <= 0) {
            activity.createDialog(activity.getString(R.string.tips),
                    activity.getString(R.string.export_device))
                    .setPositiveButton(R.string.yes, new CostNavigationClickListener(this)).setNegativeButton(R.string.no, null).create().show();
        } else {
            String emailAccount = v.getText().toString().trim();
            if (emailAccount.length() > 0) {
                Matcher matcher = activity.emailPattern.matcher(emailAccount);
                if (matcher.matches()) {
                    activity.loadingDialog.show();
                    // The month is read from the enter_month view at submission time and trimmed,
                    // then passed with the checked address.
                    activity.executor.execute(new EmailReportTask(activity, emailAccount, ((TextView) activity.findViewById(R.id.enter_month)).getText().toString().trim()));
                } else {
                    activity.createDialog(activity.getString(R.string.tips),
                            activity.getString(R.string.email_illegal))
                            .setPositiveButton(R.string.yes, null).create().show();
                }
            } else {
                activity.createDialog(activity.getString(R.string.tips),
                        activity.getString(R.string.enter_mail_account))
                        .setPositiveButton(R.string.yes, null).create().show();
            }
        }

        // Any action ID reaches this method, and the event is always consumed.
        return true;
    }
}
