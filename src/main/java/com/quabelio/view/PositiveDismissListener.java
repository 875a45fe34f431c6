/*
 * Closes the dialog on a confirm click. DialogBuilder uses it when no confirmListener was set at
 * create().
 */
package com.quabelio.view;

import android.view.View;

class PositiveDismissListener implements android.view.View.OnClickListener
{
	    final DialogBuilder builder;
	    final StyledDialog dialog;
	    
	    PositiveDismissListener(DialogBuilder dialogbuilder, StyledDialog styleddialog)
	    {
	        builder = dialogbuilder;
	        dialog = styleddialog;
	    }

		public void onClick(View view)
		{
			dialog.dismiss();
		}
}
