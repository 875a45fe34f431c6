/*
 * Handles a delete dialog's button: it closes the dialog, then asks the device fragment's
 * controller to remove the DeviceInfo captured at construction. The which argument is ignored, so
 * any button this is attached to deletes.
 */
package com.quabelio.smartplugtr.fragment;

import android.content.DialogInterface;

import com.quabelio.entities.DeviceInfo;

class DeviceDeleteListener implements DialogInterface.OnClickListener {
    final DeviceMainFragment fragment;
    final DeviceInfo info;

    DeviceDeleteListener(DeviceMainFragment fragment, DeviceInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      fragment.controller.removeDevice(info);
    }
}
