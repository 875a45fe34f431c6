/*
 * Input filter that limits the digits after the decimal point by trimming the end of newly entered
 * text.
 */
package com.quabelio.smartplugtr;

import android.text.InputFilter;
import android.text.Spanned;

class DecimalInputFilter implements InputFilter {
	final CostActivity activity;

	DecimalInputFilter(CostActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		CharSequence ret = null;
		if (!"".equals(source.toString())) {
			String result = dest.toString();
			// cut the input when there are too many digits after the decimal point
			String[] splits = result.split("\\.");
			if (splits.length > 1) {
				// Counts the decimals in the text before the edit, plus one. With 5 decimals
				// present, length is 0 and input passes; with 6, length is 1 and one character is
				// cut from the end of the new text.
				int length = splits[1].length() + 1 - 6;
				if (length > 0) {
					ret = source.subSequence(start, end - length);
				}
			}
		}
		// Returning null keeps the input unchanged.
		return ret;
	}
}
