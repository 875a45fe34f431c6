/*
 * Validates and applies a name entered in EditNameActivity. The trimmed name is rejected with a
 * dialog when it is empty, contains an SQL keyword, or falls outside 3 to 17 characters. Otherwise
 * editType picks the action: editTypes[0] adds a group, editTypes[1] renames the group given by
 * the "id" extra, and editTypes[2] renames the device given by the "serial" extra. Group names
 * must be unique within BaseActivity.groupMap.
 */
package com.quabelio.smartplugtr;

import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;
import com.quabelio.entities.GroupDevice;
import com.quabelio.smartplugtr.util.AppState;

import digimagus.quabelio.acplug.R;

import java.util.HashMap;

class EditNameEditorActionListener implements TextView.OnEditorActionListener {

    final EditNameActivity activity;

    EditNameEditorActionListener(final EditNameActivity editNameActivity) {
        this.activity = editNameActivity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE is handled; other actions fall through and still return true, which
        // consumes the event.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                Log.e("EditNameActivity", "IME_ACTION_DONE : " + v.getText());
                String name = v.getText().toString().trim();
                if (name.length() <= 0) {
                    activity.createDialog(null, activity.getString(R.string.not_empty))
                            .setPositiveButton(R.string.yes, null).create().show();
                } else if (AppState.containsSqlKeyword(name)) {
                    activity.createDialog(null, activity.getString(R.string.contain_sql_keyword))
                            .setTitle(R.string.tips).setPositiveButton(R.string.yes, null).create().show();
                } else if (AppState.containsSqlKeyword(name)
                        || (name.length() <= 2 || name.length() >= 18)) {
                    // Reached for names of 1, 2, or 18 or more characters, e.g. "ab"; the message
                    // depends on whether a group or a device is being named.
                    if (activity.editType.equals(activity.editTypes[1]) || activity.editType.equals(activity.editTypes[0])) {
                        activity.createDialog(null, activity.getString(R.string.enter_group_message))
                                .setTitle(R.string.tips).setPositiveButton(R.string.yes, null).create().show();
                    } else if (activity.editType.equals(activity.editTypes[2])) {
                        activity.createDialog(null, activity.getString(R.string.enter_device_message))
                                .setTitle(R.string.tips).setPositiveButton(R.string.yes, null).create().show();
                    }
                } else {
                    //check group name exists, add or update group name if not exists
                    if (activity.loadingDialog == null) {
                        // The loading dialog is created on first use and reused on later
                        // submissions.
                        activity.initLoadingDialog(activity);
                    }
                    if (activity.editType.equals(activity.editTypes[0])) {
                        for (GroupDevice obj : BaseActivity.groupMap.values()) {
                            if (obj.getLabel().equals(name)) {
                                activity.createDialog(null, activity.getString(R.string.groupname_already_exists))
                                        .setTitle(R.string.tips).setPositiveButton(R.string.yes, null).create().show();
                                // Returning false on a duplicate skips finish and the delayed
                                // dismiss, so the screen stays open for another try.
                                return false;
                            }
                        }

                        GroupDevice group = new GroupDevice();
                        group.setLabel(name);
                        group.setMembers(new HashMap());
                        BaseActivity.database.save(group);
                        // The new group goes into the in-memory map under the code it has after
                        // saving, so later duplicate checks see it.
                        BaseActivity.groupMap.put(group.getCode(), group);
                        activity.loadingDialog.setMessage(activity.getString(R.string.add_group)).show();
                    } else if (activity.editType.equals(activity.editTypes[1])) {
                        // An unchanged name, compared with the "name" extra, closes the screen
                        // without saving or checking for duplicates.
                        if (name.equals(activity.extras.getString("name"))) {
                            activity.finish();
                            return false;
                        }
                        for (GroupDevice g : BaseActivity.groupMap.values()) {
                            if (name.equals(g.getLabel())) {
                                activity.createDialog(null, activity.getString(R.string.groupname_already_exists))
                                        .setTitle(R.string.tips).setPositiveButton(R.string.yes, null).create().show();
                                return false;
                            }
                        }
                        // The group is reloaded from the database by the "id" extra, renamed and
                        // saved, then put into groupMap under its code, overwriting any entry with
                        // the same code.
                        GroupDevice group = BaseActivity.database.getGroup(activity.extras.getInt("id"));
                        group.setLabel(name);
                        BaseActivity.database.save(group);
                        BaseActivity.groupMap.put(group.getCode(), group);
                        activity.loadingDialog.setMessage(activity.getString(R.string.update_group)).show();
                    } else if (activity.editType.equals(activity.editTypes[2])) {
                        // The device comes from the live BaseActivity.devices map by the "serial"
                        // extra; if it is absent, only the loading message shows and
                        // updateDeviceName is skipped.
                        DeviceInfo deviceInfo = BaseActivity.devices.get(activity.extras.getString("serial"));
                        activity.loadingDialog.setMessage(activity.getString(R.string.update_device)).show();
                        if (deviceInfo != null) {
                            activity.updateDeviceName(deviceInfo, name);
                        }
                    }
                    // Every accepted branch reaches this post, so the activity's dismissTask runs
                    // 2 * 1000 = 2000 ms later on its handler.
                    activity.handler.postDelayed(activity.dismissTask, 2 * 1000);
                }
                break;
        }
        return true;
    }
}
