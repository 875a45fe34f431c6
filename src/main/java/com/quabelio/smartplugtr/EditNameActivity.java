/*
 * Name editor shared by device renaming and group naming. initViews reads the caller's bundle,
 * picks the title by edit type, fills the field with the current name, and wires the text watcher,
 * editor listener and buttons. Both the confirm button and the keyboard's done action go through
 * the same EditNameEditorActionListener. For a device, updateDeviceName runs the rename on the
 * executor. onDestroy cancels the pending dismiss task and closes the loading dialog.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabelio.entities.DeviceInfo;

import digimagus.quabelio.acplug.R;

/**
 * Edits a name, extra "bundle" {editType, id, name, serial}. editType "editDevice" renames the device
 * (here and in the cloud, ChangeDeviceNameTask); the group cases, editTypes[0] (add a group) and
 * "editGroup", are handled by the same listeners (EditNameEditorActionListener) for the groups screens.
 */
public class EditNameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index order matters: editTypes[0] is the default when the bundle has no editType, and
     * editTypes[2] selects the device title.
     */
    final String[] editTypes = {"addGroup", "editGroup", "editDevice"};
    String editType;
    Bundle extras;
    EditText nameEdit;
    TextView hintView;
    Button confirmButton;
    /**
     * A single instance is kept so onDestroy can remove it from the handler with removeCallbacks.
     */
    final Runnable dismissTask = new EditNameDismissTask(this);
    private EditNameEditorActionListener editorListener;

    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_name);
        extras = getIntent().getBundleExtra("bundle");
        // A bundle without "editType" is treated as adding a group.
        editType = extras.getString("editType", editTypes[0]);
        ((TextView) findViewById(R.id.title)).setText(editTypes[2].equals(editType) ? R.string.title_rename_device : R.string.label_group_name);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        hintView = (TextView) findViewById(R.id.hint);
        confirmButton = (Button) findViewById(R.id.confirm);
        editorListener = new EditNameEditorActionListener(this);
        nameEdit.setText(extras.getString("name"));
        // Places the cursor after the prefilled name, so the user can keep typing or delete from
        // the end.
        nameEdit.setSelection(nameEdit.length());
        nameEdit.addTextChangedListener(new EditNameTextWatcher(this));
        nameEdit.setOnEditorActionListener(editorListener);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /** Renames the device here and in the cloud; EditNameDismissTask closes the screen. */
    void updateDeviceName(DeviceInfo info, String name) {
        executor.execute(new ChangeDeviceNameTask(this, info, name));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else {
            // The confirm button reuses the keyboard "done" path, so both routes apply the same
            // checks and actions.
            editorListener.onEditorAction(nameEdit, EditorInfo.IME_ACTION_DONE, null);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending dismiss so it cannot run on a destroyed activity.
        handler.removeCallbacks(dismissTask);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
