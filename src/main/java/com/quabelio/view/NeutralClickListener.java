package com.quabelio.view;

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
		// Passes -3 (DialogInterface.BUTTON_NEUTRAL); does not dismiss, so neutralListener must if
		// needed.
		builder.neutralListener.onClick(dialog, -3);
	}
}
