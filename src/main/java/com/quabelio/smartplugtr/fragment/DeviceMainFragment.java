/*
 * Shows, as a swipe-refreshable list, the devices whose type matches one of the five types
 * configured in AppState. The host activity must implement DeviceController and supplies the
 * device map. The fragment registers itself as that controller's DeviceListener and filters the
 * map into deviceList, which DeviceAdapter renders. Controller callbacks change deviceMap and
 * deviceList, then post messages with what 1 or 2 to a Handler. Item clicks lead to settings,
 * deletion, remote control, switching, or a detail activity chosen by device type.
 */
package com.quabelio.smartplugtr.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.adapter.DeviceAdapter;
import com.quabelio.adapter.DeviceClickListener;
import com.quabelio.entities.DeviceInfo;
import com.quabelio.smartplugtr.CTControlLightActivity;
import com.quabelio.smartplugtr.ControlLightActivity;
import com.quabelio.smartplugtr.DeviceSettingsActivity;
import com.quabelio.smartplugtr.LevelLightActivity;
import com.quabelio.smartplugtr.MainActivity;
import com.quabelio.smartplugtr.SummaryActivity;
import com.quabelio.smartplugtr.callback.DeviceController;
import com.quabelio.smartplugtr.callback.DeviceListener;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;
import com.quabelio.view.SSwipeRefreshLayout;

import digimagus.quabelio.acplug.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 首页
 */
public class DeviceMainFragment extends Fragment implements DeviceClickListener, DeviceListener {
	/**
	 * Set in onAttach by casting the host activity, so a host that does not implement
	 * DeviceController makes that cast throw ClassCastException.
	 */
	DeviceController controller;
    Activity activity;

    private ListView deviceListView;
    private ImageView backGuideImage;

    private View rootView;
    private TextView noNetworkText;
    SSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Replaced in reloadDevices by the controller's own map, so later puts here write into that
     * map; it becomes null when the controller returns none.
     */
    private Map deviceMap = new ConcurrentHashMap<>();
    /**
     * This list object is passed to DeviceAdapter in initViews, and every later change clears or
     * adds to it in place rather than replacing it.
     */
    LinkedList deviceList = new LinkedList<>();
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    DeviceAdapter deviceAdapter;

    LoadingDialog progressDialog;
    private DialogBuilder messageDialog = null;
    SwipeRefreshLayout.OnRefreshListener refreshListener = new DeviceRefreshListener(this);
    /**
     * Needs rootView inflated and controller set: it reads views from rootView, and reloadDevices
     * calls the controller. The adapter is created on deviceList before reloadDevices fills that
     * list.
     */
    private void initViews() {
        noNetworkText = (TextView) rootView.findViewById(R.id.no_network);
        deviceListView = (ListView) rootView.findViewById(R.id.device_list);
        swipeRefreshLayout = (SSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setViewGroup(deviceListView);
        // The screen width in pixels is passed to the adapter.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        deviceAdapter = new DeviceAdapter(activity, deviceList, width, true);
        deviceAdapter.setListener(this);
        deviceListView.setAdapter(deviceAdapter);

        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        reloadDevices();

        noNetworkText.setVisibility(View.GONE);

        // The loading dialog appears only when the host is a MainActivity that asks for it;
        // otherwise progressDialog stays null.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).shouldShowLoading()) {
            progressDialog = new LoadingDialog(activity).build(activity);
            progressDialog.setMessage(getString(R.string.update_device_list));
            progressDialog.show();
        }

        backGuideImage = (ImageView) rootView.findViewById(R.id.back_guide);
        backGuideImage.setOnClickListener(new GuideClickListener(this));
        // EndLoadingRunnable is posted after 10000 ms whether or not the dialog was shown.
        handler.postDelayed(new EndLoadingRunnable(this), 10000);
    }

    /**
     * Field initializers run when the fragment is constructed, so handler is set before initViews
     * uses it, even though it is declared below.
     */
    Handler handler = new DeviceListHandler(this);

    /**
     * Posts what 1 after list-level changes; updateDeviceState posts what 2 after a single
     * device's reading changes.
     */
    private void sendRefreshMessage() {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * Each call replaces messageDialog. Callers chain buttons, create and show on the returned
     * builder.
     */
    public DialogBuilder createDialog(int title, String msg) {
        messageDialog = new DialogBuilder(activity);
        messageDialog.setTitle(title);
        messageDialog.setMessage(msg);

        return messageDialog;
    }

    /**
     * Rebuilds deviceList from the controller's map, keeping devices whose type equals
     * AppState.deviceType or any non-null second to fifth type. A device matching two configured
     * types is added twice. The list is cleared before the null check, so a null map leaves it
     * empty and posts no refresh.
     */
    @Override
    public void reloadDevices() {
        // Each reload registers this fragment again as the controller's listener.
        controller.setDeviceListener(this);
        deviceList.clear();
        deviceMap = controller.getDeviceMap();
        if (deviceMap != null) {
            for (Iterator deviceInfoIterator = deviceMap.values().iterator(); deviceInfoIterator.hasNext(); ) {
                DeviceInfo deviceInfo = (DeviceInfo) deviceInfoIterator.next();
                if (deviceInfo != null) {
                    if (deviceInfo.getDevType().equals(AppState.deviceType)) {
                        deviceList.add(deviceInfo);
                    }
                    if (AppState.secondDeviceType != null && deviceInfo.getDevType().equals(AppState.secondDeviceType)) {
                        deviceList.add(deviceInfo);
                    }
                    if (AppState.thirdDeviceType != null && deviceInfo.getDevType().equals(AppState.thirdDeviceType)) {
                        deviceList.add(deviceInfo);
                    }
                    if (AppState.fourthDeviceType != null && deviceInfo.getDevType().equals(AppState.fourthDeviceType)) {
                        deviceList.add(deviceInfo);
                    }
	                if (AppState.fifthDeviceType != null && deviceInfo.getDevType().equals(AppState.fifthDeviceType)) {
		                deviceList.add(deviceInfo);
	                }
                }
            }
            sendRefreshMessage();
        }
    }

    /**
     * Any status other than 10000 hides the banner.
     */
    @Override
    public void setNetworkStatus(int status) {
        // 10000: no network connection
        if (status == 10000) {
            noNetworkText.setVisibility(View.VISIBLE);
        } else {
            noNetworkText.setVisibility(View.GONE);
        }
    }

    /**
     * Merges a discovered device by serial number. A known serial gets its ip and port copied onto
     * the stored and listed entries; a new serial is stored as given. Nothing is merged while the
     * controller gave no map.
     */
    @Override
    public void updateDevice(final DeviceInfo device) {
        if (device != null && deviceMap != null) {
            if (deviceMap.get(device.getSerialNumber()) != null) {
                // Both branches below merge the same way. They copy ip and port onto the stored
                // entry, then onto the listed entry with that serial. If no listed entry has that
                // serial, the stored entry is added when its type matches.
                if (((DeviceInfo) deviceMap.get(device.getSerialNumber())).getIp() != null && ((DeviceInfo) deviceMap.get(device.getSerialNumber())).getPort() != 0) {
                    DeviceInfo updateDeviceInfo = (DeviceInfo) deviceMap.get(device.getSerialNumber());
                    updateDeviceInfo.setIp(device.getIp());
                    updateDeviceInfo.setPort(device.getPort());
                    deviceMap.put(updateDeviceInfo.getSerialNumber(), updateDeviceInfo);
                    boolean exist = false;
                    // The search matches by serial number, updates only the first listed match,
                    // and stops.
                    for (Iterator deviceIterator = deviceList.iterator(); deviceIterator.hasNext(); ) {
                        DeviceInfo deviceInfo = (DeviceInfo) deviceIterator.next();
                        if (device.getSerialNumber().equals(deviceInfo.getSerialNumber())) {
                            deviceInfo.setIp(device.getIp());
                            deviceInfo.setPort(device.getPort());
                            exist = true;
                            break;
                        }
                    }

                    if (!exist) {
                        // The type test uses the incoming device's type, but the stored entry is
                        // what gets listed.
                        if (device.getDevType().equals(AppState.deviceType)) {
                            deviceList.add(updateDeviceInfo);
                        }
                        if (AppState.secondDeviceType != null && device.getDevType().equals(AppState.secondDeviceType)) {
                            deviceList.add(updateDeviceInfo);
                        }
                        if (AppState.thirdDeviceType != null && device.getDevType().equals(AppState.thirdDeviceType)) {
                            deviceList.add(updateDeviceInfo);
                        }
                        if (AppState.fourthDeviceType != null && device.getDevType().equals(AppState.fourthDeviceType)) {
                            deviceList.add(updateDeviceInfo);
                        }
	                    if (AppState.fifthDeviceType != null && device.getDevType().equals(AppState.fifthDeviceType)) {
		                    deviceList.add(updateDeviceInfo);
	                    }
                    }
                } else {
                    DeviceInfo deviceInfo2 = (DeviceInfo) deviceMap.get(device.getSerialNumber());
                    deviceInfo2.setIp(device.getIp());
                    deviceInfo2.setPort(device.getPort());
                    deviceMap.put(deviceInfo2.getSerialNumber(), deviceInfo2);
                    boolean found = false;
                    Iterator deviceIterator = deviceList.iterator();

                    while (deviceIterator.hasNext()) {
                        DeviceInfo deviceInfo = (DeviceInfo) deviceIterator.next();
                        if (device.getSerialNumber().equals(deviceInfo.getSerialNumber())) {
                            deviceInfo.setIp(device.getIp());
                            deviceInfo.setPort(device.getPort());
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        if (device.getDevType().equals(AppState.deviceType)) {
                            deviceList.add(deviceInfo2);
                        }
                        if (AppState.secondDeviceType != null && device.getDevType().equals(AppState.secondDeviceType)) {
                            deviceList.add(deviceInfo2);
                        }
                        if (AppState.thirdDeviceType != null && device.getDevType().equals(AppState.thirdDeviceType)) {
                            deviceList.add(deviceInfo2);
                        }
                        if (AppState.fourthDeviceType != null && device.getDevType().equals(AppState.fourthDeviceType)) {
                            deviceList.add(deviceInfo2);
                        }
	                    if (AppState.fifthDeviceType != null && device.getDevType().equals(AppState.fifthDeviceType)) {
		                    deviceList.add(deviceInfo2);
	                    }
                    }
                }
            } else {
                // The incoming object itself becomes both the map value and the list entry.
                deviceMap.put(device.getSerialNumber(), device);
                if (device.getDevType().equals(AppState.deviceType)) {
                    deviceList.add(device);
                }
                if (AppState.secondDeviceType != null && device.getDevType().equals(AppState.secondDeviceType)) {
                    deviceList.add(device);
                }
                if (AppState.thirdDeviceType != null && device.getDevType().equals(AppState.thirdDeviceType)) {
                    deviceList.add(device);
                }
                if (AppState.fourthDeviceType != null && device.getDevType().equals(AppState.fourthDeviceType)) {
                    deviceList.add(device);
                }
	            if (AppState.fifthDeviceType != null && device.getDevType().equals(AppState.fifthDeviceType)) {
		            deviceList.add(device);
	            }
            }
            // A refresh is posted for every device merged, even if nothing changed.
            sendRefreshMessage();
        }
    }

    /**
     * Dispatches on the clicked view's id, and an id not handled here does nothing. A null device
     * only shows unable_get_info.
     */
    @Override
    public void onItemClick(DeviceInfo device, View v) {
        if (device != null) {
            switch (v.getId()) {
                case R.id.setting:
                    Bundle bundle = new Bundle();
                    // The settings screen gets the device code, label, serial and uuid under these
                    // keys.
                    bundle.putInt("id", device.getCode());
                    bundle.putString("name", device.getLabel());
                    bundle.putString("serial", device.getSerialNumber());
                    bundle.putString("uuid", device.getUuid());
                    controller.openActivity(DeviceSettingsActivity.class, bundle);
                    break;
                case R.id.delete:
                    // Removal runs only when the user confirms; DeviceDeleteListener receives this
                    // device.
                    createDialog(R.string.remove_device_tips, getString(R.string.remove_device_msg)).setPositiveButton(R.string.yes, new DeviceDeleteListener(this, device)).setNegativeButton(R.string.no, null).create().show();
                    break;
                case R.id.tx315:
                	controller.openRemoteControl(device, v);
                	break;
                // Network status is checked before the online flag, so with no network even an
                // online device only gets the connect_to_network tip.
                case R.id.right:
                    // 10000: no network connection
                    if (controller.getNetworkStatus() == 10000) {
                        createDialog(R.string.tips, getString(R.string.connect_to_network)).setPositiveButton(R.string.yes, null).create().show();
                    } else if (device.online == true) {
                        controller.toggleDevice(device, v);
                    } else {
                        createDialog(R.string.tips, getString(R.string.device_not_online)).setNegativeButton(R.string.yes, null).create().show();
                    }
                    break;
                case R.id.content:
                    // Opens a detail screen chosen by type code; a null type or an unhandled code
                    // opens nothing.
                    Bundle bundle2 = new Bundle();
                    if (device.getDevType() != null) {
                        if (device.getDevType().equals("100301")) {
                            bundle2.putInt("id", device.getCode());
                            bundle2.putString("serial", device.getSerialNumber());
                            // Example: online with state 1 gives "ON", online with state 0 gives
                            // "OFF", and offline gives "OFFLINE" whatever the state.
                            String status = device.online ? device.state == 1 ? "ON" : "OFF" : "OFFLINE";
                            bundle2.putString("online", status);
                            bundle2.putString("name", device.getLabel());
                            bundle2.putString("uuid", device.getUuid());
                            bundle2.putDouble("power", device.power);
                            bundle2.putInt("switch", device.state);
                            Log.e("DeviceMainFragment", "UUID : " + device.getUuid());
                            // A device without a uuid shows registering_device and returns before
                            // SummaryActivity opens; the bundle filled above is dropped.
                            if (device.getUuid() == null) {
                                AppState.showMessage(activity, R.string.registering_device);
                                return;
                            }
                            controller.openActivity(SummaryActivity.class, bundle2);
                            break;
                        } else if (device.getDevType().equals("100401")) {
                            bundle2.putSerializable("deviceInfo", device);
                            controller.openActivity(ControlLightActivity.class, bundle2);
                            break;
                        } else if (device.getDevType().equals("100501") || device.getDevType().equals("100701")) {
                            bundle2.putSerializable("deviceInfo", device);
                            controller.openActivity(LevelLightActivity.class, bundle2);
                            break;
                        } else if (device.getDevType().equals("100202") || device.getDevType().equals("100402")
                                || device.getDevType().equals("100203") || device.getDevType().equals("100204")) {
                            bundle2.putSerializable("deviceInfo", device);
                            controller.openActivity(CTControlLightActivity.class, bundle2);
                        }
                    }
            }
        } else {
            AppState.showMessage(activity, R.string.unable_get_info);
        }
    }

    /**
     * Applies a live reading to the first listed device whose serial number or uuid equals serial,
     * then posts what 2. A state of -1 or a null serial posts only what 1 and changes nothing. A
     * serial that matches no listed device changes nothing and posts nothing.
     */
    @Override
    public void updateDeviceState(String serial, boolean isOnline, int state, double power, int timer) {
        boolean flag = true;
        if (state == -1 || serial == null) {
            flag = false;
            sendRefreshMessage();
        }
        if (flag == true) {
            Iterator deviceInfoIterator = deviceList.iterator();
            while (deviceInfoIterator.hasNext()) {
                DeviceInfo deviceInfo = (DeviceInfo) deviceInfoIterator.next();
                // Matching either identifier lets readings keyed by uuid find the device.
                if (deviceInfo != null && (serial.equals(deviceInfo.getSerialNumber()) || serial.equals(deviceInfo.getUuid()))) {
                    deviceInfo.online = isOnline;
                    deviceInfo.state = state;
                    deviceInfo.setPower(power);
                    deviceInfo.remaining = timer;
                    // The entry is stored under the serial number even when the match was by uuid.
                    deviceMap.put(deviceInfo.getSerialNumber(), deviceInfo);
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Stores the host as both Context and controller before onCreateView runs, since onCreateView
     * needs both.
     */
    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        this.activity = act;
        controller = (DeviceController) act;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_devicemain, viewGroup, false);
        // Registers before initViews, whose reloadDevices registers again.
        controller.setDeviceListener(this);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
