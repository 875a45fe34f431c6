/*
 * Dialog button listener whose only effect is to close the dialog that was clicked;
 * ExportResultHandler uses it for its failure prompt.
 */
package com.quabelio.smartplugtr;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final ExportResultHandler handler;

	DismissDialogListener(ExportResultHandler handler){
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
