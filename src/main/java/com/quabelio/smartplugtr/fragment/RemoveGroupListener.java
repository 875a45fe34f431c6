/*
 * Confirms removing a group: it dismisses the dialog, schedules the fragment's refresh task, asks
 * the controller to remove the group by its code, drops it from the local list, and shows a notice
 * naming its label.
 */
package com.quabelio.smartplugtr.fragment;

import android.content.DialogInterface;

import com.quabelio.entities.GroupDevice;

import digimagus.quabelio.acplug.R;

class RemoveGroupListener implements DialogInterface.OnClickListener {
    final GroupMainFragment fragment;
    final GroupDevice device;

    RemoveGroupListener(GroupMainFragment fragment, GroupDevice device) {
        this.fragment = fragment;
        this.device = device;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Posted before the removal call, so the refresh runs 2000 ms after the click, however
        // long removeGroup takes.
        fragment.handler.postDelayed(fragment.refreshTask, 2000L);
        fragment.controller.removeGroup(device.getCode());
        fragment.groups.remove(device);
        fragment.groups.remove(device);
        fragment.createDialog(fragment.getString(R.string.remove_group, new Object[]{device.getLabel()})).show();
    }
}
