/*
 * Forwards a cancel click to the builder's cancelListener with the dialog and BUTTON_NEGATIVE.
 * DialogBuilder installs it only when that listener was non-null at create().
 */
package com.quabelio.view;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements android.view.View.OnClickListener
{
	    final DialogBuilder builder;
	    final StyledDialog dialog;
	    
	    NegativeClickListener(DialogBuilder dialogbuilder, StyledDialog styleddialog)
	    {
	        builder = dialogbuilder;
	        dialog = styleddialog;
	    }

		public void onClick(View view)
		{
			// The dialog stays open unless cancelListener dismisses it.
			builder.cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
}
