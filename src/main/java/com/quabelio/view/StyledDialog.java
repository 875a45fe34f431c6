/*
 * A Dialog subclass that only passes its theme resource to Dialog.
 */
package com.quabelio.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Custom dialog.
 */
public class StyledDialog extends Dialog {

    public StyledDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
