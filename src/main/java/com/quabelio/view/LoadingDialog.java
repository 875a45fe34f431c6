/*
 * Builds its layout in code, with no layout resource: a horizontal row of a progress spinner and a
 * TextView. Callers chain new LoadingDialog(context).build(activity).setMessage(text), and each
 * step returns the same dialog. The message can be changed again while the dialog shows.
 */
package com.quabelio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait" box: a spinner and one message line.
 */
public class LoadingDialog extends Dialog {
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        // Only the left side is padded, to separate the text from the spinner.
        messageView.setPadding(pad, 0, 0, 0);
        layout.addView(messageView);
        setContentView(layout);
    }

    /** Ties the dialog to the activity that shows it. */
    public LoadingDialog build(Context context) {
        if (context instanceof Activity) {
            // Other contexts leave the dialog without an owner activity.
            setOwnerActivity((Activity) context);
        }
        return this;
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
