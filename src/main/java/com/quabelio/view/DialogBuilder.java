/*
 * Collects dialog text and button listeners through chainable setters. create() then inflates the
 * customdialog layout into a new StyledDialog and wires each button. A button with null text is
 * hidden along with its divider. A button with text either calls its listener through a click
 * class or simply dismisses when no listener was set. The click classes read the builder's
 * listener fields at click time. create() stores the dialog for getDialog.
 */
package com.quabelio.view;

import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import digimagus.quabelio.acplug.R;

/**
 * Dialog builder class.
 */
public class DialogBuilder {

    private Context    context;
    private StyledDialog dialog;
    private String   title;
    private String   message;
    private String   cancelText;
    private String   confirmText;
    private String   neutralText;

    /**
     * These fields are package-private so the click classes can read them on each press. Replacing
     * a listener after create() therefore changes what an already wired button calls.
     */
    OnClickListener   cancelListener;
    OnClickListener   confirmListener;
    OnClickListener   neutralListener;
    private View      customView;

    /**
     * @param context
     *            context, usually is an activity
     */
    public DialogBuilder(Context context) {
        this.context = context;
    }

    private void setDialog(StyledDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns null until create() runs; each later create() replaces it.
     */
    public StyledDialog getDialog() {
        return dialog;
    }

    public DialogBuilder setTitle(int ridTitle) {
        // The string resource must be plain text, since the cast to String fails on styled text.
        this.title = (String) context.getText(ridTitle);
        return this;
    }

    public DialogBuilder setPositiveButton(int ridConfirm, OnClickListener confirmListener) {
        this.confirmText = (String) context.getText(ridConfirm);
        this.confirmListener = confirmListener;
        return this;
    }

    public DialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setPositiveButton(String confirm, OnClickListener confirmListener) {
        this.confirmText = confirm;
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * Each call builds a fresh dialog from the current fields, so the builder can be reused.
     */
    public StyledDialog create() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final StyledDialog dialog = new StyledDialog(context, R.style.customdialogstyle);
        View layout = inflater.inflate(R.layout.customdialog, null);
        dialog.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT,
                                                           LayoutParams.WRAP_CONTENT));
        // set title
        ((TextView) layout.findViewById(R.id.title)).setText(title);
        ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);

        // A null or blank title centers the message text instead.
        if (title == null || title.trim().length() == 0) {
            ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
        }

        // The neutral button shows only when the neutral, confirm and cancel texts are all set.
        // Otherwise it and single_line are hidden.
        if(neutralText != null && confirmText != null && cancelText != null) {
            ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
            if (neutralListener != null) {
                layout.findViewById(R.id.neutral_btn).setOnClickListener(new NeutralClickListener(this, dialog));
            } else {
                layout.findViewById(R.id.neutral_btn).setOnClickListener(new NeutralDismissListener(this, dialog));
            }
        } else {
            layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
            layout.findViewById(R.id.single_line).setVisibility(View.GONE);
        }

        // set confirmation button
        if (confirmText != null) {
            ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirmText);
            if (confirmListener != null) {
                layout.findViewById(R.id.confirm_btn).setOnClickListener(new PositiveClickListener(this, dialog));
            } else {
                layout.findViewById(R.id.confirm_btn).setOnClickListener(new PositiveDismissListener(this, dialog));
            }
        } else {
            // With no confirm text, cancel becomes the lone button and takes the single-button
            // background.
            layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
            layout.findViewById(R.id.second_line).setVisibility(View.GONE);
            layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.single_btn_select);
        }

        if (cancelText != null) {
            ((Button) layout.findViewById(R.id.cancel_btn)).setText(cancelText);
            if (cancelListener != null) {
                layout.findViewById(R.id.cancel_btn).setOnClickListener(new NegativeClickListener(this, dialog));
            } else {
                layout.findViewById(R.id.cancel_btn).setOnClickListener(new NegativeDismissListener(this, dialog));
            }
        } else {
            // With no cancel text, confirm becomes the lone button and takes the single-button
            // background.
            layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
            layout.findViewById(R.id.second_line).setVisibility(View.GONE);
            layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.single_btn_select);
        }

        if (message != null) {
            ((TextView) layout.findViewById(R.id.message)).setText(message);
        } else if (customView != null) {
        }

        // The back key and outside touches do not close the dialog, so only the buttons or their
        // listeners end it.
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        this.setDialog(dialog);
        return dialog;
    }

    public DialogBuilder setNegativeButton(int ridCancel, OnClickListener cancelListener) {
        this.cancelText = (String) context.getText(ridCancel);
        this.cancelListener = cancelListener;
        return this;
    }

    public DialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

}
