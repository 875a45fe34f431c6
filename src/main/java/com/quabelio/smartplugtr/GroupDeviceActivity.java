/*
 * Group membership editor. initViews marks each stored device as selected when its serial number
 * is already in the group, and derives the select-all state from those marks. Taps and select all
 * change the same selected flags, which the adapter shows. Save rebuilds the group's member map
 * from the selected devices, stores it, updates the shared groupMap, shows the saving dialog, and
 * schedules timeoutTask. onDestroy cancels that task and closes the dialog.
 */
package com.quabelio.smartplugtr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import digimagus.quabelio.acplug.R;

/**
 * Chooses the devices of a group (extra "bundle" {id}): every device of this phone, those in the
 * group ticked; a tap ticks or unticks one (GroupDeviceItemClickListener), select all ticks or unticks
 * all. Save stores the ticked ones as the group's members (group_device) and closes the screen.
 */
public class GroupDeviceActivity extends BaseActivity implements View.OnClickListener {
    final List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
    GroupDeviceAdapter deviceAdapter;
    /**
     * True only when the list is non-empty and every device is selected. It drives the select-all
     * label and what the next press does.
     */
    boolean allSelected;
    TextView selectAllView;
    private Dialog progressDialog;
    private int groupId;
    private final Runnable timeoutTask = new GroupDeviceTimeoutTask(this);

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_device);
        groupId = getIntent().getBundleExtra("bundle").getInt("id");
        // Membership is matched by serial number, not by object identity.
        Set<String> members = new HashSet<String>();
        for (DeviceInfo member : database.getGroupDevices(groupId)) {
            members.add(member.getSerialNumber());
        }
        // the stored devices (own copies, so the ticks stay on this screen)
        allSelected = true;
        for (DeviceInfo device : database.getDevices().values()) {
            device.setSelected(members.contains(device.getSerialNumber()));
            allSelected &= device.isSelected();
            deviceList.add(device);
        }
        // An empty list counts as not all selected, so the button reads "select all" rather than
        // "unselect all".
        allSelected &= !deviceList.isEmpty();
        selectAllView = (TextView) findViewById(R.id.select_all);
        selectAllView.setText(allSelected ? R.string.unselect_all : R.string.select_all);
        selectAllView.setOnClickListener(this);
        deviceAdapter = new GroupDeviceAdapter(this, this);
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener(new GroupDeviceItemClickListener(this));
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
    }

    /**
     * Creates the dialog once and reuses it on every later save. onDestroy can then dismiss the
     * same instance.
     */
    Dialog getProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context).build(context).setMessage(getString(R.string.saving_group_devices));
        }
        return progressDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_all:
                // Flips every device to the new state rather than inverting each one. Example:
                // with 2 of 3 selected, allSelected is false, so pressing selects all 3.
                allSelected = !allSelected;
                for (DeviceInfo device : deviceList) {
                    device.setSelected(allSelected);
                }
                selectAllView.setText(allSelected ? R.string.unselect_all : R.string.select_all);
                deviceAdapter.notifyDataSetChanged();
                break;
            case R.id.save: {
                GroupDevice group = database.getGroup(groupId);
                // LinkedHashMap keeps the list's order, and the serial number key stores each
                // device once.
                Map<String, DeviceInfo> members = new LinkedHashMap<String, DeviceInfo>();
                for (DeviceInfo device : deviceList) {
                    if (device.isSelected()) {
                        members.put(device.getSerialNumber(), device);
                    }
                }
                group.setMembers(members);
                database.save(group);
                // The in-memory groupMap is updated along with the database, so screens that read
                // it see the new members.
                groupMap.put(groupId, group);
                getProgressDialog(this).show();
                // Runs timeoutTask 2 s later. The field is a single instance so onDestroy can
                // cancel it.
                handler.postDelayed(timeoutTask, 2000);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeoutTask);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
