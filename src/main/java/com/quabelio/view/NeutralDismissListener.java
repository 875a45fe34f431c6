/*
 * Closes the dialog on a neutral click. DialogBuilder uses it when no neutralListener was set.
 */
package com.quabelio.view;

import android.view.View;

class NeutralDismissListener implements android.view.View.OnClickListener
{
	    final DialogBuilder builder;
	    final StyledDialog dialog;
	    
	    NeutralDismissListener(DialogBuilder dialogbuilder, StyledDialog styleddialog)
	    {
	        builder = dialogbuilder;
	        dialog = styleddialog;
	    }

		public void onClick(View view)
		{
			dialog.dismiss();
		}
}
