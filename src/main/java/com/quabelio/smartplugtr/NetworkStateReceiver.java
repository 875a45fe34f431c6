/*
 * Reacts to connectivity and unlock broadcasts for the main activity. On a connectivity change it
 * sorts the active network into none, mobile, Wi-Fi or other. None and other mark the session
 * disconnected, drop the shared connections and report every device offline. Mobile and Wi-Fi run
 * the same reconnect sequence: a connecting dialog, a reconnect task, a 40-second timeout, and
 * every device disabled and made notifiable. An unlock broadcast only makes every device
 * notifiable again. MessageService.connected, BaseActivity.connections and the device map are
 * shared with the rest of the app.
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

import java.util.Iterator;

class NetworkStateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    NetworkStateReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            DeviceInfo info;
            // the first broadcast after registering is skipped
            if (activity.networkInitialized) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null active network means no connection at all, and it is handled as a full
                // disconnect.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo == null) {
                    MessageService.connected = false;
                    BaseActivity.connections.clear();
                    // Devices are only marked offline when a device listener is registered.
                    // Without one, the device flags are left unchanged.
                    if (BaseActivity.deviceListener != null) {
                        Iterator<DeviceInfo> iter = BaseActivity.devices.values().iterator();

                        while(iter.hasNext()) {
                            info = iter.next();
                            if (info != null && info.getSerialNumber() != null) {
                                info.online = false;
                                info.setIp(null);
                                BaseActivity.deviceListener.onDeviceOffline(info.getSerialNumber());
                            }
                        }
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // A change less than 1000 ms after the last accepted one is ignored, so a
                    // burst of broadcasts starts only one reconnect. Two events 400 ms apart run
                    // the sequence once.
                    if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000L) {
                        MessageService.connected = false;
                        BaseActivity.connections.clear();
                        // Removing before posting keeps a single pending reconnect task. Repeated
                        // changes push it to 2000 ms after the latest one instead of queuing
                        // several.
                        activity.handler.removeCallbacks(activity.reconnectTask);
                        activity.handler.postDelayed(activity.reconnectTask, 2000L);
                        // The connecting dialog is created once and reused on later changes.
                        // DismissDialogTask and DismissAndRefreshTask are what close it.
                        if (activity.connectingDialog != null) {
                            if (!activity.connectingDialog.isShowing()) {
                                activity.connectingDialog.show();
                            }
                        } else {
                            activity.connectingDialog = (new LoadingDialog(activity)).build(activity).setMessage(activity.getString(R.string.connecting));
                            activity.connectingDialog.show();
                        }

                        // The 40000 ms timeout is reset the same way, so it counts from the most
                        // recent accepted change.
                        activity.handler.removeCallbacks(activity.connectTimeoutTask);
                        activity.handler.postDelayed(activity.connectTimeoutTask, 40000L);
                        activity.reconnect();
                        Iterator<DeviceInfo> iter = BaseActivity.devices.values().iterator();

                        while(iter.hasNext()) {
                            info = iter.next();
                            if (info != null && info.getSerialNumber() != null) {
                                // In this branch every device is disabled and made notifiable
                                // again, while its online flag and IP are left as they are.
                                info.setEnabled(false);
                                info.notifiable = true;
                            }
                        }

                        // The timestamp is updated only when the sequence ran, so ignored events
                        // do not extend the 1000 ms window.
                        activity.lastNetworkChangeTime = System.currentTimeMillis();
                    }
                } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    MessageService.connected = false;
                    BaseActivity.connections.clear();
                    if (BaseActivity.deviceListener != null) {
                        Iterator<DeviceInfo> iter = BaseActivity.devices.values().iterator();

                        while(iter.hasNext()) {
                            info = iter.next();
                            if (info != null && info.getSerialNumber() != null) {
                                info.online = false;
                                info.setIp(null);
                                BaseActivity.deviceListener.onDeviceOffline(info.getSerialNumber());
                            }
                        }
                    }
                } else if (System.currentTimeMillis() - activity.lastNetworkChangeTime > 1000L) {
                    MessageService.connected = false;
                    BaseActivity.connections.clear();
                    activity.handler.removeCallbacks(activity.reconnectTask);
                    activity.handler.postDelayed(activity.reconnectTask, 2000L);
                    if (activity.connectingDialog != null) {
                        if (!activity.connectingDialog.isShowing()) {
                            activity.connectingDialog.show();
                        }
                    } else {
                        activity.connectingDialog = (new LoadingDialog(activity)).build(activity).setMessage(activity.getString(R.string.connecting));
                        activity.connectingDialog.show();
                    }

                    activity.handler.removeCallbacks(activity.connectTimeoutTask);
                    activity.handler.postDelayed(activity.connectTimeoutTask, 40000L);
                    activity.reconnect();
                    Iterator<DeviceInfo> iter = BaseActivity.devices.values().iterator();

                    while(iter.hasNext()) {
                        info = iter.next();
                        if (info != null && info.getSerialNumber() != null) {
                            info.setEnabled(false);
                            info.notifiable = true;
                        }
                    }

                    activity.lastNetworkChangeTime = System.currentTimeMillis();
                }
            }

            // Set after every connectivity broadcast, whatever branch ran, so only the very first
            // delivery is skipped.
            activity.networkInitialized = true;
        } else if (action.equals("android.intent.action.USER_PRESENT")) {
            // USER_PRESENT only sets notifiable on each device, and it runs whether or not
            // networkInitialized is set.
            DeviceInfo info;
            Iterator<DeviceInfo> iterator = BaseActivity.devices.values().iterator();

            while(iterator.hasNext()) {
                info = iterator.next();
                if (info != null) {
                    info.notifiable = true;
                }
            }
        }

    }
}
