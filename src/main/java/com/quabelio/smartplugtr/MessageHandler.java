/*
 * Dispatches messages for a BaseActivity. Some codes update the shared device tables or start
 * background tasks on the activity's executor, and the rest are re-posted to activity.handler.
 * Code 108 parses a device report, resolves which serial it belongs to and hands its payload to
 * the activity; when the text cannot be parsed as a JSON object, it is taken as a serial and that
 * device is marked offline. Reconnect codes clear BaseActivity.uuidToAddress, which
 * DeviceRefreshTask rebuilds and OnlineDevicesTask reads.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;

import com.quabelio.entities.DeviceInfo;
import com.veldavik.aclibrary.MessageService;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

class MessageHandler extends Handler
{
    final BaseActivity activity;
    
    MessageHandler(final BaseActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage(final Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case 108:
            {
                boolean fromCloud;
                String addr;
                try
                {
                    // msg.obj is turned into text first, so a non-JSON value such as a bare serial
                    // throws JSONException and falls into the offline branch below.
                    JSONObject reportobj = new JSONObject(String.valueOf(msg.obj));
                    if (reportobj != null)
                    {
                        if (reportobj.has("topic"))
                        {
                            // cloud report: the payload sits in "data", the device is found by its uuid
                            reportobj = reportobj.getJSONObject("data");
                            addr = null;
                            if (reportobj != null)
                            {
                                // The uuid cache is tried first; on a miss the device table is
                                // scanned for a matching uuid, and the report is dropped if
                                // neither finds a serial.
                                addr = BaseActivity.uuidToAddress.get(reportobj.getString("fromUuid"));
                                if (addr == null)
                                {
                                    for (final DeviceInfo info : BaseActivity.devices.values())
                                    {
                                        if ((info != null) && (info.getUuid() != null) && (info.getUuid().equals(reportobj.getString("fromUuid"))))
                                        {
                                            addr = info.getSerialNumber();
                                            break;
                                        }
                                    }
                                }
                            }
                            fromCloud = true;
                        }
                        else
                        {
                            // Without a topic, the report names its device serial directly in the
                            // devices field.
                            addr = reportobj.getString("devices");
                            fromCloud = false;
                        }
                    }
                    else
                    {
                        fromCloud = false;
                        addr = null;
                    }
                    // Reports for serials not in BaseActivity.devices are ignored. The switch
                    // state is applied first, and only when the payload carries one, before the
                    // general payload update.
                    if (addr != null && BaseActivity.devices.get(addr) != null)
                    {
                        final JSONObject payload = reportobj.getJSONObject("payload");
                        if (payload.has("switch"))
                        {
                            activity.applySwitchPayload(addr, payload, fromCloud);
                        }
                        activity.applyDevicePayload(addr, payload);
                    }
                }
                catch (JSONException e)
                {
                    // A null obj also ends up here, because it becomes the text null, which fails
                    // to parse; it is then ignored by this check.
                    if (msg.obj != null)
                    {
                        final String serial = String.valueOf(msg.obj);
                        if (serial != null && BaseActivity.devices.get(serial) != null)
                        {
                            // Device flags are cleared before 1007 is posted, so whoever handles
                            // 1007 finds the device already offline.
                            BaseActivity.devices.get(serial).online = false;
                            BaseActivity.devices.get(serial).activated = false;
                            BaseActivity.devices.get(serial).setIp(null);
                            final Message stateMsg = this.activity.handler.obtainMessage();
                            stateMsg.what = 1007;
                            stateMsg.obj = serial;
                            this.activity.handler.sendMessage(stateMsg);
                            if (BaseActivity.deviceListener != null)
                            {
                                BaseActivity.deviceListener.onDeviceOffline(serial);
                            }
                        }
                    }
                }
                break;
            }
            case 200006:
            {
                // Closes any open loading dialog and drops the reference so later checks see none,
                // then posts 1014 and asks the user to log in again; RelogonDialogListener calls
                // relogin when they confirm.
                if (this.activity.loadingDialog != null)
                {
                    this.activity.loadingDialog.dismiss();
                    this.activity.loadingDialog = null;
                }
                this.activity.handler.sendEmptyMessage(1014);
                this.activity.createDialog(this.activity.getString(R.string.tip), this.activity.getString(R.string.relogin_tips)).setPositiveButton(R.string.yes, new RelogonDialogListener(this)).create().show();
                return;
            }
            case 200005:
            {
                // OnlineDevicesTask reads uuidToAddress, so it only reaches devices cached by an
                // earlier refresh.
                this.activity.executor.execute(new OnlineDevicesTask(this));
                break;
            }
            case 200004:
            {
                this.activity.finish();
                break;
            }
            case 200003:
            {
                BaseActivity.uuidToAddress.clear();
                // No reconnect is attempted while MessageService.networkState equals 10000; the
                // cache is cleared either way.
                if (10000 != MessageService.networkState)
                {
                    this.activity.executor.execute(new MqttReconnectTask(this));
                }
                break;
            }
            case 200002:
            {
                BaseActivity.uuidToAddress.clear();
                if (10000 != MessageService.networkState)
                {
                    this.activity.executor.execute(new ReconnectTask(this));
                }
                break;
            }
            case 200001:
            {
                // Resetting BaseActivity.retryCount to 3 allows ReconnectTask at most three
                // reconnects, one per run, until the next 200001 restores it.
                BaseActivity.refreshFinished = false;
                BaseActivity.refreshStartTime = System.currentTimeMillis();
                BaseActivity.retryCount = 3;
                this.activity.executor.execute(new DeviceRefreshTask(this));
                break;
            }
            case 100002:
            {
                // Only the code is forwarded; any obj or arguments on the incoming message are
                // dropped.
                final Message m1 = this.activity.handler.obtainMessage();
                m1.what = 100002;
                this.activity.handler.sendMessage(m1);
                break;
            }
            case 100001:
            {
                final Message m2 = this.activity.handler.obtainMessage();
                m2.what = 100001;
                this.activity.handler.sendMessage(m2);
                break;
            }
            case 10000:
            {
                BaseActivity.uuidToAddress.clear();
                final Message m3 = this.activity.handler.obtainMessage();
                m3.what = 10000;
                this.activity.handler.sendMessage(m3);
                break;
            }
            case 109:
                // a device's 0x82 reply {"serial":..,"result":..}: the screens read it as 1004, at
                // once, before the report that follows it on the same link sets the state
                this.activity.handleMessage(Message.obtain(null, 1004, msg.obj));
                // The same reply also goes to the activity of MessageService.appHandler when that
                // is a different MessageHandler, so that handler's activity receives it too.
                if (MessageService.appHandler instanceof MessageHandler && MessageService.appHandler != this) {
                    ((MessageHandler) MessageService.appHandler).activity.handleMessage(Message.obtain(null, 1004, msg.obj));
                }
                break;
            default:
                // A copy is sent because the message being handled still belongs to this dispatch
                // and is recycled after handleMessage returns; re-sending the same instance would
                // fail.
                this.activity.handler.sendMessage(Message.obtain(msg));
        }
    }
}
