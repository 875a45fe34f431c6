/*
 * Forwards a confirm click to the builder's confirmListener with the dialog and BUTTON_POSITIVE.
 * DialogBuilder installs it only when that listener was non-null at create().
 */
package com.quabelio.view;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements android.view.View.OnClickListener
{
	    final DialogBuilder builder;
	    final StyledDialog dialog;
	    
	    PositiveClickListener(DialogBuilder dialogbuilder, StyledDialog styleddialog)
	    {
	        builder = dialogbuilder;
	        dialog = styleddialog;
	    }

		public void onClick(View view)
		{
			// The dialog stays open unless confirmListener dismisses it.
			builder.confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		}
}
