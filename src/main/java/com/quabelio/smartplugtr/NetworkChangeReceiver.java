/*
 * Watches connectivity and screen-unlock broadcasts for the guide screen and keeps the shared
 * device state in step. After the first connectivity broadcast, having no network or a type other
 * than mobile or wifi marks every device offline. Moving to mobile or wifi clears connections,
 * shows a connecting dialog, and schedules a reconnect after 2 seconds and a timeout after 5.
 * Unlocking the screen makes every device notifiable.
 */
package com.quabelio.smartplugtr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

class NetworkChangeReceiver extends BroadcastReceiver {

	final GuideActivity activity;
	NetworkChangeReceiver(GuideActivity activity){
		this.activity = activity;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The first connectivity broadcast only sets launched below and is otherwise ignored.
			if (activity.launched) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				// With no active network, connections are dropped and each device with a serial
				// loses its online flag and IP and is reported to the listener; with no listener,
				// device flags stay as they are.
				if (networkInfo == null) {
					MessageService.connected = false;
					BaseActivity.connections.clear();
					if (BaseActivity.deviceListener != null) {
						for (DeviceInfo info : BaseActivity.devices.values()) {
							if (info != null && info.getSerialNumber() != null) {
								info.online = false;
								info.setIp(null);
								BaseActivity.deviceListener.onDeviceOffline(info.getSerialNumber());
							}
						}
					}

				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// Changes within 1000 ms of the last handled one are ignored; for example, an
					// event at 10,500 ms after one handled at 10,000 ms is dropped.
					if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000) {
						MessageService.connected = false;
						BaseActivity.connections.clear();
						// Removing before posting keeps only one pending reconnect, so repeated
						// changes restart the 2-second wait instead of stacking.
						activity.handler.removeCallbacks(activity.reconnectTask);
						activity.handler.postDelayed(activity.reconnectTask, 2000);
						// Reuses the existing dialog and shows it only when it is hidden;
						// otherwise the dialog is built once and kept on the activity.
						if (activity.connectingDialog != null) {
                            if(!activity.connectingDialog.isShowing()){
                                activity.connectingDialog.show();
                            }
                        }else{
                            activity.connectingDialog = new LoadingDialog(activity)
                                    .build(activity)
                                    .setMessage(activity
                                            .getString(R.string.connecting));
                            activity.connectingDialog.show();
                        }
						// Likewise keeps a single pending timeout, restarted at 5 seconds.
						activity.handler.removeCallbacks(activity.connectTimeoutTask);
						activity.handler.postDelayed(activity.connectTimeoutTask, 5000);
						// Devices are disabled and made notifiable, but their online flag is left
						// as it is.
						for (DeviceInfo info : BaseActivity.devices.values()) {
							if (info != null && info.getSerialNumber() != null) {
								info.setEnabled(false);
								info.notifiable = true;
							}
						}

						activity.lastNetworkChangeTime = System.currentTimeMillis();
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000) {
						MessageService.connected = false;
						BaseActivity.connections.clear();
						activity.handler.removeCallbacks(activity.reconnectTask);
						activity.handler.postDelayed(activity.reconnectTask, 2000);
						if (activity.connectingDialog != null) {
                            if(!activity.connectingDialog.isShowing()){
                                activity.connectingDialog.show();
                            }
                        }else{
                            activity.connectingDialog = new LoadingDialog(activity)
                                    .build(activity)
                                    .setMessage(activity
                                            .getString(R.string.connecting));
                            activity.connectingDialog.show();
                        }
						activity.handler.removeCallbacks(activity.connectTimeoutTask);
						activity.handler.postDelayed(activity.connectTimeoutTask, 5000);
						for (DeviceInfo info : BaseActivity.devices.values()) {
							if (info != null && info.getSerialNumber() != null) {
								info.setEnabled(false);
								info.notifiable = true;
							}
						}

						activity.lastNetworkChangeTime = System.currentTimeMillis();
					}
				} else {
					MessageService.connected = false;
					BaseActivity.connections.clear();
					if (BaseActivity.deviceListener != null) {
						for (DeviceInfo info : BaseActivity.devices.values()) {
							if (info != null && info.getSerialNumber() != null) {
								info.online = false;
								info.setIp(null);
								BaseActivity.deviceListener.onDeviceOffline(info.getSerialNumber());
							}
						}
					}

				}
			}
			// Set on every connectivity broadcast, which is what lets later broadcasts past the
			// check above.
			activity.launched = true;
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			for (DeviceInfo info : BaseActivity.devices.values()) {
				if (info != null) {
					info.notifiable = true;
				}
			}
		}
	}
}
