/*
 * Hosts three tab fragments that stay attached and are only shown or hidden. Device events arrive
 * as handler messages and go out to the device tab, the state callback and the group rows.
 * Discovery replies (114) refresh a known device's address. Status reports and offline marks
 * (1007) push a device's online, state, power and remaining values. A lost LAN link (111, 112)
 * clears the address and connection, then runs the same 1007 path. Connection-state codes are
 * forwarded to NetworkStatusHandler, which updates MessageService.connectState and queues network
 * checks on networkExecutor. devices is BaseActivity's static map, so every change here is seen by
 * other screens.
 */
package com.quabelio.smartplugtr;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.entities.ReadingInfo;
import com.quabelio.gcm.GcmState;
import com.quabelio.smartplugtr.callback.DeviceController;
import com.quabelio.smartplugtr.callback.DeviceListener;
import com.quabelio.smartplugtr.callback.DeviceStateCallback;
import com.quabelio.smartplugtr.fragment.DeviceMainFragment;
import com.quabelio.smartplugtr.fragment.GroupMainFragment;
import com.quabelio.smartplugtr.fragment.MoreFragment;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.smartplugtr.util.PrefsHelper;
import com.quabelio.view.LoadingDialog;
import com.veldavik.aclibrary.MessageService;
import com.veldavik.aclibrary.PacketManager;

import digimagus.quabelio.acplug.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Home screen: the device, group and more tabs, and the background work that keeps the device list
 * current (polling, network watching, discovery replies, device reports).
 */
public class MainActivity extends BaseActivity implements DeviceController, BaseActivity.DeviceOfflineListener,
        View.OnClickListener {
    /** LAN port of every device; discovery replies carry only the address. */
    static final int DEVICE_PORT = 8803;

    /** The device tab, as registered through setDeviceListener. */
    DeviceListener deviceTab;
    /**
     * Set by setStateCallback; on each 1007 it is told the serial, online flag and on = (state ==
     * 1).
     */
    DeviceStateCallback stateCallback;
    /**
     * Written by NetworkStatusHandler on messages 600 (true) and 601 (false).
     */
    boolean networkAvailable;
    /**
     * One thread, so network checks run one at a time in the order they were queued; it is shut
     * down in onDestroy.
     */
    final ExecutorService networkExecutor = Executors.newSingleThreadExecutor();
    final Runnable networkCheckTask = new NetworkCheckTask(this);
    /**
     * Gets the connection-state codes forwarded by handleMessage.
     */
    final Handler networkHandler = new NetworkStatusHandler(this, this);
    int failCount;
    /**
     * Set to true on every resume just before pollTask is posted.
     */
    boolean forceCheck;
    /** Devices asked by sendHeartbeat that have not answered yet. */
    final Map<String, DeviceInfo> pendingDevices = new ConcurrentHashMap<String, DeviceInfo>();
    boolean networkInitialized;
    /**
     * Only removed in onDestroy, so a pending dismissal cannot fire on a destroyed screen.
     */
    Runnable connectTimeoutTask = new DismissDialogTask(this);
    final Runnable pollTask = new DevicePollTask(this);
    final Runnable keepAliveTask = new ServiceKeepAliveTask(this);
    final Runnable statusNotifier = new DeviceStatusNotifier(this);
    final Runnable refreshTask = new DismissAndRefreshTask(this);
    /**
     * Registered in initViews for connectivity changes and unlock, and unregistered in onDestroy;
     * the two calls must stay paired.
     */
    final BroadcastReceiver networkReceiver = new NetworkStateReceiver(this);

    /**
     * tabs[i] belongs to tabViews[i]; showTab and onClick rely on the two arrays having the same
     * order and length.
     */
    private Fragment[] tabs;
    private View[] tabViews;
    /**
     * Kept apart from tabs so showGroups and switchGroup can hand it the group rows directly.
     */
    private GroupMainFragment groupFragment;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        groupFragment = new GroupMainFragment();
        tabs = new Fragment[]{new DeviceMainFragment(), groupFragment, new MoreFragment()};
        tabViews = new View[]{findViewById(R.id.tab_device), findViewById(R.id.tab_group), findViewById(R.id.tab_more)};
        // All three fragments go into the same container once, so switching tabs only shows and
        // hides them and each keeps its state.
        getFragmentManager().beginTransaction().add(R.id.container, tabs[0]).add(R.id.container, tabs[1])
                .add(R.id.container, tabs[2]).commit();
        for (View tab : tabViews) {
            tab.setOnClickListener(this);
        }
        // Runs after the add transaction so the group and more tabs start hidden.
        showTab(0);
        connectingDialog = new LoadingDialog(this).build(this).setMessage(getString(R.string.connecting));
        // Static registration; onDestroy clears it only while it still points here, so a newer
        // MainActivity's registration is not wiped.
        BaseActivity.deviceListener = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(networkReceiver, filter);
        // Removed in onDestroy; without that the task would keep running after the screen is gone.
        serviceHandler.post(keepAliveTask);
    }

    private void showTab(int index) {
        android.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            // The tab views and the fragments change together, so exactly one tab is marked
            // selected and visible.
            tabViews[i].setSelected(i == index);
            if (i == index) {
                transaction.show(tabs[i]);
            } else {
                transaction.hide(tabs[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViews.length; i++) {
            // Compared by identity against the views stored in initViews.
            if (tabViews[i] == v) {
                showTab(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pushes the current connection state to the device tab, since it may have changed while
        // this screen was away.
        setNetworkStatus(getNetworkStatus());
        if (AppState.needRefresh) {
            // Cleared before the post, so one request from another screen causes exactly one
            // refresh.
            AppState.needRefresh = false;
            handler.post(refreshTask);
        }
        // Logged in: the cloud is told where to push, once and again after a token refresh.
        String token = PrefsHelper.getString(this, "GcmToken", "");
        if ((!GcmState.appIdRegistered || GcmState.tokenRefreshNeeded) && !token.isEmpty()) {
            GcmState.tokenRefreshNeeded = false;
            executor.execute(new AppIdSetTask(this, token, getPackageName()));
        }
        // New LAN links, so that device reports come to this screen; every device is asked at once.
        connections.clear();
        forceCheck = true;
        // Removing first keeps at most one pollTask queued when resume follows resume.
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    @Override
    protected void onPause() {
        // Polling and the 5 s offline check stop while the screen is hidden; devices still in
        // pendingDevices stay there until a later report or heartbeat.
        handler.removeCallbacks(pollTask);
        handler.removeCallbacks(statusNotifier);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        serviceHandler.removeCallbacks(keepAliveTask);
        handler.removeCallbacks(connectTimeoutTask);
        handler.removeCallbacks(refreshTask);
        networkExecutor.shutdown();
        if (BaseActivity.deviceListener == this) {
            BaseActivity.deviceListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 114:
                // discovery reply: {"IP","SERIAL","type","firm","state"}; only the account's devices are listed
                try {
                    JSONObject reply = new JSONObject(String.valueOf(msg.obj));
                    DeviceInfo found = new DeviceInfo();
                    found.setSerialNumber(reply.getString("SERIAL"));
                    found.setIp(reply.getString("IP"));
                    found.setPort(DEVICE_PORT);
                    // A missing "type" gives optInt 0, so devType becomes "0".
                    found.setDevType(String.valueOf(reply.optInt("type")));
                    // The tab gets the fresh object built here, not the entry in devices; an
                    // unknown serial is dropped.
                    if (devices.get(found.getSerialNumber()) != null && deviceTab != null) {
                        deviceTab.updateDevice(found);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1007:
                // msg.obj is the serial. The values are read from the devices map, so the same
                // path serves real reports and onDeviceOffline's marks.
                DeviceInfo info = devices.get(String.valueOf(msg.obj));
                if (info != null) {
                    // Answered, so statusNotifier will no longer count this device as silent.
                    pendingDevices.remove(info.getSerialNumber());
                    if (deviceTab != null) {
                        deviceTab.updateDeviceState(info.getSerialNumber(), info.online, info.state, info.power, info.remaining);
                    }
                    if (stateCallback != null) {
                        // Example: state 1 gives on = true; any other state gives on = false.
                        stateCallback.onStateChanged(info.getSerialNumber(), info.online, info.state == 1);
                    }
                    // Every report redraws all group rows, since a group's counts depend on its
                    // members' state.
                    showGroups();
                }
                break;
            case 111:
            case 112:
                // the LAN link to the device is lost: offline until it answers again (over MQTT or a new link)
                DeviceInfo lost = devices.get(String.valueOf(msg.obj));
                if (lost != null) {
                    lost.online = false;
                    lost.setIp(null);
                    connections.remove(lost.getSerialNumber());
                    // Posts a 1007 for this serial, which pushes online = false to the tab, the
                    // callback and the group rows.
                    onDeviceOffline(lost.getSerialNumber());
                }
                break;
            case 10000:
            case 100001:
            case 100002:
                // The handler runs later and only then writes MessageService.connectState.
                networkHandler.sendEmptyMessage(msg.what);
                // So the tab is given msg.what directly instead of getNetworkStatus(), which would
                // still return the old state.
                setNetworkStatus(msg.what);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceOffline(String serial) {
        // Goes through the handler queue, so the update always runs in handleMessage on this
        // handler's thread, whatever thread reported the device.
        handler.obtainMessage(1007, serial).sendToTarget();
    }

    /** Asks the device for its status; DeviceStatusNotifier marks it offline if it has not answered 5 s later. */
    void sendHeartbeat(DeviceInfo info) {
        pendingDevices.put(info.getSerialNumber(), info);
        sendCommand(info, 1);
        // Restarting the delay extends the check for every pending device. Example: heartbeats at
        // 0 s and 3 s mean statusNotifier runs at 8 s.
        handler.removeCallbacks(statusNotifier);
        handler.postDelayed(statusNotifier, 5000L);
    }

    /** The loading dialog of the device tab waits for the first report when a device has not reported yet. */
    public boolean shouldShowLoading() {
        // In state 10000 no loading dialog is wanted, even with devices offline.
        if (getNetworkStatus() == 10000) {
            return false;
        }
        for (DeviceInfo info : devices.values()) {
            if (!info.online) {
                return true;
            }
        }
        // Also reached when there are no devices.
        return false;
    }

    @Override
    public void setDeviceListener(DeviceListener listener) {
        deviceTab = listener;
    }

    @Override
    public void setStateCallback(DeviceStateCallback callback) {
        stateCallback = callback;
    }

    @Override
    public DeviceInfo getDeviceBySerial(String serial) {
        return devices.get(serial);
    }

    /** The location settings; getLocation() is the location text. */
    @Override
    public ReadingInfo getLocationSettings() {
        return DefaultSettings.getInstance(this).getLocationInfo();
    }

    /**
     * Returns the live static map itself, so a caller's changes act on the device list of every
     * screen.
     */
    @Override
    public Map getDeviceMap() {
        return devices;
    }

    @Override
    public List getDevicesOfType(Integer type) {
        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
        for (DeviceInfo info : devices.values()) {
            // Compares string forms. Example: type 3 matches devType "3"; a null type becomes
            // "null".
            if (String.valueOf(type).equals(info.getDevType())) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public List getDeviceDataList() {
        // A copy: later changes to devices do not show in the returned list.
        return new ArrayList<DeviceInfo>(devices.values());
    }

    /** The account's e-mail address. */
    @Override
    public String getUserName() {
        return PrefsHelper.getString(this, "login_name", "");
    }

    /** Asks every device for its status and sends one discovery request now (the service repeats it every 7 s). */
    @Override
    public void startScan() {
        for (DeviceInfo info : devices.values()) {
            sendCommand(info, 1);
        }
        // The socket send runs on the executor and never on the calling thread; a failure is only
        // printed.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (MessageService.socket != null && MessageService.packet != null) {
                        MessageService.socket.send(MessageService.packet);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Log out: back to the login screen, which no longer logs in by itself. */
    @Override
    public void logout() {
        // The MQTT link is dropped first, then every LAN link and the connection map, and only
        // then relogin runs.
        sendBroadcast(new Intent("PHONE_DISCONNECT_MQTT_MESSAGE"));
        PacketManager.getInstance().disconnectAll();
        connections.clear();
        relogin();
    }

    @Override
    public void openActivity(Class cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            // Stored under "bundle", the key ScheduleActivity reads with getBundleExtra.
            intent.putExtra("bundle", bundle);
        }
        startActivity(intent);
    }

    @Override
    public void setSwitchState(int id, boolean online, View v) {
        // no caller
    }

    @Override
    public void reconnectAll() {
        reconnect();
    }

    @Override
    public void setNetworkStatus(int state) {
        if (deviceTab != null) {
            deviceTab.setNetworkStatus(state);
        }
    }

    @Override
    public int getNetworkStatus() {
        // Reads the shared static state that NetworkStatusHandler writes.
        return MessageService.connectState;
    }

    /** Removes the device from this phone: the local database, the device map and the list. */
    @Override
    public void removeDevice(DeviceInfo device) {
        // Removed from the map before the refresh is posted, so the refreshed list no longer has
        // it.
        devices.remove(device.getSerialNumber());
        database.removeDevice(device.getSerialNumber());
        // The device's LAN link is closed as well, so it sends no more reports.
        PacketManager.getInstance().disconnect(device.getSerialNumber());
        connections.remove(device.getSerialNumber());
        handler.post(refreshTask);
    }

    @Override
    public void toggleDevice(DeviceInfo device, View v) {
        switchDevice(device);
    }

    @Override
    public void openRemoteControl(DeviceInfo device, View v) {
        Intent intent = new Intent(this, TX315Activity.class);
        intent.putExtra("deviceinfo", device);
        startActivity(intent);
    }

    /** Reloads the groups from the database into groupMap and the group tab. */
    public void refreshGroups() {
        groupMap.clear();
        // Replaces the map's whole content, so groups deleted from the database disappear here
        // too.
        groupMap.putAll(database.getGroups());
        showGroups();
    }

    /**
     * Draws each group's row from its members' live state (GroupMenuAdapter): count 0 no member
     * online, 1 all online, 2 some offline (warning); hasMembers: it has members (state icon shown);
     * enabled: a member is on; drawingPower: one draws power; switchSent: a switch sent from the row and
     * not yet answered.
     */
    void showGroups() {
        for (GroupDevice group : groupMap.values()) {
            int online = 0;
            // Reset on every redraw, so any report clears a row's switchSent mark and the counts
            // always start from zero.
            group.enabled = group.drawingPower = group.switchSent = false;
            for (DeviceInfo member : liveMembers(((Map<String, DeviceInfo>) group.getMembers()).values())) {
                if (member.online) {
                    online++;
                    group.enabled |= member.state == 1;
                    group.drawingPower |= member.state == 1 && member.power > 0;
                }
            }
            group.hasMembers = !group.getMembers().isEmpty();
            // online counts live members only, size counts all members. Example: 3 members with 2
            // online gives 2, 3 online gives 1, none gives 0.
            group.count = online == 0 ? 0 : online == group.getMembers().size() ? 1 : 2;
        }
        groupFragment.setGroups(groupMap.values());
    }

    /** The Groups tab's switch: every online member off when the group is on, else on. */
    public void switchGroup(GroupDevice group) {
        for (DeviceInfo member : liveMembers(((Map<String, DeviceInfo>) group.getMembers()).values())) {
            if (member.online) {
                // Uses the group's last drawn enabled flag, for example enabled true sends 0 to
                // each online member. Offline members get nothing.
                sendLightSwitch(member.getSerialNumber(), group.enabled ? 0 : 1);
            }
        }
        group.switchSent = true;
        // Redraws without recounting, so the row keeps switchSent until the next showGroups.
        groupFragment.setGroups(groupMap.values());
    }

    public void removeGroup(int id) {
        // Removed from the database and groupMap; the group tab is not redrawn here.
        database.removeGroup(id);
        groupMap.remove(id);
    }
}
