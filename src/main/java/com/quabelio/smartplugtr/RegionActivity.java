/*
 * Shows the loading dialog, then posts RegionFinishTask to regionHandler, so that task runs only
 * after initViews has returned.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;

import digimagus.quabelio.acplug.R;

/**
 * The step after adding a device on the first run: it goes on to the main screen (RegionFinishTask).
 */
public class RegionActivity extends BaseActivity {

    RegionHandler regionHandler = new RegionHandler(this);

    @Override
    void initViews(Bundle savedInstanceState) {
        initLoadingDialog(this);
        loadingDialog.setMessage(getString(R.string.loading)).show();
        regionHandler.post(new RegionFinishTask(this));
    }
}
