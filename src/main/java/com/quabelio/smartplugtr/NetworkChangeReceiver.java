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
			if (activity.launched) {
				NetworkInfo networkInfo = connectivityManager
						.getActiveNetworkInfo();
				if (networkInfo == null) {
					MessageService.connected = false;
					BaseActivity.connectedDevices.clear();
					if (BaseActivity.deviceStateListener != null) {
						for (DeviceInfo info : BaseActivity.deviceMap.values()) {
							if (info != null && info.getAddress() != null) {
								info.online = false;
								info.setStatus(null);
								BaseActivity.deviceStateListener.onDeviceOffline(info.getAddress());
							}
						}
					}

				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000) {
						MessageService.connected = false;
						BaseActivity.connectedDevices.clear();
						activity.mainHandler.removeCallbacks(activity.reconnectTask);
						activity.mainHandler.postDelayed(activity.reconnectTask, 2000);
						if (activity.connectingDialog != null) {
                            if(!activity.connectingDialog.isShowing()){
                                activity.connectingDialog.show();
                            }
                        }else{
                            activity.connectingDialog = new LoadingDialog(activity)
                                    .bindActivity(activity)
                                    .setMessage(activity
                                            .getString(R.string.connecting));
                            activity.connectingDialog.show();
                        }
						activity.mainHandler.removeCallbacks(activity.connectTimeoutTask);
						activity.mainHandler.postDelayed(activity.connectTimeoutTask, 5000);
						for (DeviceInfo info : BaseActivity.deviceMap.values()) {
							if (info != null && info.getAddress() != null) {
								info.setReachable(false);
								info.notifiable = true;
							}
						}

						activity.lastNetworkChangeTime = System.currentTimeMillis();
					}
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000) {
						MessageService.connected = false;
						BaseActivity.connectedDevices.clear();
						activity.mainHandler.removeCallbacks(activity.reconnectTask);
						activity.mainHandler.postDelayed(activity.reconnectTask, 2000);
						if (activity.connectingDialog != null) {
                            if(!activity.connectingDialog.isShowing()){
                                activity.connectingDialog.show();
                            }
                        }else{
                            activity.connectingDialog = new LoadingDialog(activity)
                                    .bindActivity(activity)
                                    .setMessage(activity
                                            .getString(R.string.connecting));
                            activity.connectingDialog.show();
                        }
						activity.mainHandler.removeCallbacks(activity.connectTimeoutTask);
						activity.mainHandler.postDelayed(activity.connectTimeoutTask, 5000);
						for (DeviceInfo info : BaseActivity.deviceMap.values()) {
							if (info != null && info.getAddress() != null) {
								info.setReachable(false);
								info.notifiable = true;
							}
						}

						activity.lastNetworkChangeTime = System.currentTimeMillis();
					}
				} else {
					MessageService.connected = false;
					BaseActivity.connectedDevices.clear();
					if (BaseActivity.deviceStateListener != null) {
						for (DeviceInfo info : BaseActivity.deviceMap.values()) {
							if (info != null && info.getAddress() != null) {
								info.online = false;
								info.setStatus(null);
								BaseActivity.deviceStateListener.onDeviceOffline(info.getAddress());
							}
						}
					}

				}
			}
			activity.launched = true;
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			for (DeviceInfo info : BaseActivity.deviceMap.values()) {
				if (info != null) {
					info.notifiable = true;
				}
			}
		}
	}
}
