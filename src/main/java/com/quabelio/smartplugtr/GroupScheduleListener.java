/*
 * Bridges the device-selection dialog to the group schedule screen: the confirmed list goes
 * straight to onDevicesSelected.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.SelectConfirmListener;

import java.util.List;

/**
 * 选择设备监听器
 */
class GroupScheduleListener implements SelectConfirmListener {
    final AddGroupScheduleActivity activity;

    GroupScheduleListener(AddGroupScheduleActivity addGroupScheduleActivity) {
        this.activity = addGroupScheduleActivity;
    }

    public void onClick(ListSelectDialog listSelectDialog, List list) {
        // The dialog itself is not dismissed here.
        this.activity.onDevicesSelected(list);
    }
}
