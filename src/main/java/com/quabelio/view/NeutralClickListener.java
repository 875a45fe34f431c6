/*
 * Forwards a neutral click to the builder's neutralListener with the dialog and BUTTON_NEUTRAL.
 * The listener is read at click time, not when create() ran.
 */
package com.quabelio.view;

import android.content.DialogInterface;
import android.view.View;

class NeutralClickListener implements android.view.View.OnClickListener
{

	final DialogBuilder builder;
	final StyledDialog dialog;
	    
	NeutralClickListener(DialogBuilder dialogbuilder, StyledDialog styleddialog)
	{
		builder = dialogbuilder;
		dialog = styleddialog;
	}

	public void onClick(View view)
	{
		// Does not dismiss, so neutralListener must if needed.
		builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}
}
