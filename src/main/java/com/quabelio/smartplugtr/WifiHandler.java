/*
 * Drives the device setup search on the UI thread while activity.searching is true. A UDP
 * broadcast (101) from a supported device fills activity.device and starts a single socket
 * connect. A successful connect (102) starts receiving and the repeating status query. A reply
 * (108) closes the socket, stops the tasks and passes the JSON to the activity. A timeout (100)
 * explains the failure according to the phone's Wi-Fi state.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

class WifiHandler extends Handler {
    final ChooseWiFiActivity activity;

    WifiHandler(ChooseWiFiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Messages that arrive while searching is false are dropped, including late socket
        // replies.
        if (activity.searching) {
            switch (msg.what) {
                case 100:
                    // 没有搜索到设备
                    activity.progressDialog.dismiss();
                    String ssid = BaseActivity.wifiAdmin.getConnectionInfo().getSSID();

                    // The SSID string picks the prompt: "<unknown ssid>" asks the user to turn
                    // Wi-Fi on, and "0x" asks them to join the device's network. Neither dialog
                    // offers a retry.
                    if (ssid.equals("<unknown ssid>")) {
                        Log.e("ChooseWiFiActivity", "请开启手机WiFi");
                        activity.showWifiDialog(activity.getString(R.string.turn_on_wifi), false);
                    } else if (ssid.equals("0x")) {
                        Log.e("ChooseWiFiActivity", "手机未连接到WiFi");
                        activity.showWifiDialog(activity.getString(R.string.conn_device_wifi), false);
                    } else {
                        Log.e("ChooseWiFiActivity", "手机连接到WiFi :" + ssid);
                        // Any other SSID means the phone is on a network where nothing answered;
                        // the dialog names that SSID, and OK returns to ChooseActivity.
                        activity.createDialog(null, activity.getString(R.string.not_find_device, ssid))
                                .setPositiveButton(R.string.ok, new RetryChooseListener(this))
                                .create()
                                .show();
                    }
                    break;
                case 101:
                    // 获取 UDP 广播信息，使用 Socket 连接
                    JSONObject json;
                    try {
                        // Expects IP, SERIAL, integer type, integer firm and integer state. A
                        // missing or wrongly typed field throws JSONException, and the broadcast
                        // is ignored.
                        json = new JSONObject(String.valueOf(msg.obj));
                        String ip = json.getString("IP");
                        String serialNumber = json.getString("SERIAL");
                        String modelId = String.valueOf(json.getInt("type"));
                        String version = String.valueOf(json.getInt("firm"));
                        int state = json.getInt("state");
                        Log.e("ChooseWiFiActivity", "UDP : " + msg.obj);
                        // Only supported model and firmware pairs in state 0 or 1 are taken.
                        // Example: type 5 and firm 12 are checked as the strings "5" and "12".
                        if (AppState.isSupportedDevice(modelId, version) && (state == 0 || state == 1)) {
                            activity.device.setIp(ip);
                            activity.device.setSerialNumber(serialNumber);
                            activity.device.swVersion = version;
                            activity.device.setDevType(modelId);
                            // connecting keeps repeated broadcasts from starting several connects,
                            // while later broadcasts still overwrite the device fields. This
                            // handler never resets the flag.
                            if (!activity.connecting) {
                                activity.connecting = true;
                                activity.handler.post(activity.connectTask);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    // Socket 连接成功，开始接收消息
                    Log.e("ChooseWiFiActivity", "Socket 连接成功 ： ");
                    // Receiving is started before the first query is posted.
                    activity.socketClient.startReceive(activity.handler);
                    // 发送查询状态命令
                    activity.handler.post(activity.queryTask);
                    break;
                case 103:
                    Log.e("ChooseWiFiActivity", "SOCKET 连接失败 ： ");
                    // Only the dialog closes here. connecting stays true, so later broadcasts do
                    // not start another connect through this handler.
                    activity.progressDialog.dismiss();
                    break;
                case 104:
                    Log.e("ChooseWiFiActivity", "SOCKET 消息发送成功 ： ");
                    break;
                case 108:
                    // 接收回应并交给页面处理
                    activity.socketClient.close();
                    activity.handler.removeCallbacks(activity.searchTask);
                    activity.handler.removeCallbacks(activity.queryTask);
                    activity.progressDialog.dismiss();
                    Log.e("ChooseWiFiActivity", "JSON = " + msg.obj);
                    activity.handleConfigResult(String.valueOf(msg.obj));
                    break;
                default:
                    break;
            }
        }
    }
}
