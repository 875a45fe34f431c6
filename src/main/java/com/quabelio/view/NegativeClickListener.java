package com.quabelio.view;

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
			// -2 is DialogInterface.BUTTON_NEGATIVE; the dialog stays open unless cancelListener
			// dismisses it.
			builder.cancelListener.onClick(dialog, -2);
		}
}
