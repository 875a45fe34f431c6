/*
 * Checks the name field of EditNameActivity on every text change. It updates the hint and enables
 * the confirm button only for a trimmed name of 3 to 17 characters that contains no SQL keyword.
 * Longer input is cut back to 17 characters.
 */
package com.quabelio.smartplugtr;

import android.text.Editable;
import android.text.TextWatcher;

import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

class EditNameTextWatcher implements TextWatcher {

    final EditNameActivity activity;

    EditNameTextWatcher(final EditNameActivity editNameActivity) {
        this.activity = editNameActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String in = s.toString().trim();
        if (in.length() <= 0) {
            activity.hintView.setText(activity.getString(R.string.not_empty));
            activity.confirmButton.setEnabled(false);
        } else if (in.length() > 17) {
            // Setting the shortened text fires onTextChanged again, which then checks the
            // 17-character value; the cursor is moved to the end.
            activity.nameEdit.setText(in.substring(0, 17));
            activity.nameEdit.setSelection(activity.nameEdit.length());
        } else {
            if (AppState.containsSqlKeyword(in)) {
                activity.hintView.setText(activity.getString(R.string.contain_sql_keyword));
                activity.confirmButton.setEnabled(false);
            } else if (!AppState.containsSqlKeyword(in)
                    && in.length() > 2 && in.length() < 18) {
                activity.hintView.setText("");
                activity.confirmButton.setEnabled(true);
            } else {
                // Only names of 1 or 2 characters reach here, e.g. "ab"; the hint wording depends
                // on whether a group or a device is being named.
                if (activity.editType.equals(activity.editTypes[1]) || activity.editType.equals(activity.editTypes[0])) {
                    activity.hintView.setText(activity.getString(R.string.enter_group_message));
                } else if (activity.editType.equals(activity.editTypes[2])) {
                    activity.hintView.setText(activity.getString(R.string.enter_device_message));
                }
                activity.confirmButton.setEnabled(false);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
