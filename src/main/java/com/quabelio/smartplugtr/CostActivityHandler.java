/*
 * Receives the location lookup result on the handler's thread. Message 256 carries a country name,
 * which is matched against each available locale's country name in the UI language to fill the
 * country and currency fields. Message 257 shows a dialog with the enter_current_location1 text.
 * Both cases dismiss the loading dialog.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import digimagus.quabelio.acplug.R;

import java.util.Currency;
import java.util.Locale;

class CostActivityHandler extends Handler {

	final CostActivity activity;

	CostActivityHandler(CostActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case 256: {// 成功定位
				String gpsResult = String.valueOf(msg.obj);
				Locale currentLocale = activity.getResources().getConfiguration().locale;
				Locale[] availLocales = Locale.getAvailableLocales();
				for (int i = 0; i < availLocales.length; i++) {
					// Locales without a country are skipped. Currency.getInstance throws for
					// locales with no currency, and the search then moves on to the next match.
					if (!"".equals(availLocales[i].getDisplayCountry())) {
						String displayCountry = availLocales[i].getDisplayCountry(currentLocale);
						if (displayCountry != null && gpsResult.equals(displayCountry)) {
							try {
								Currency currency = Currency.getInstance(availLocales[i]);
								activity.countryText.setText(gpsResult);
								activity.currencyText.setText(currency.getCurrencyCode());
								// Stops at the first locale whose currency resolves. If none
								// matches, both fields keep their old text.
								break;
							} catch (Exception e) {
							}
						}
					}
				}
				activity.loadingDialog.dismiss();
				break;
			}
			case 257: {
				Log.e("CostActivity", "定位失败...");
				activity.createDialog(null, activity.getString(R.string.enter_current_location1))
						.setPositiveButton(R.string.yes, null).create()
						.show();
				activity.loadingDialog.dismiss();
				break;
			}
			default:
				break;
		}
	}
}
