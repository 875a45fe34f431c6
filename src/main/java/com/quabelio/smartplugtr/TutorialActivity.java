/*
 * Static tutorial page whose only interaction is the back icon, wired to a TutorialCloseListener.
 * Handler messages are ignored and onStart adds nothing to the default behavior.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import digimagus.quabelio.acplug.R;

public class TutorialActivity extends BaseActivity {
    private ImageView backView;
    @Override
    void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tutorial);
        setupBackButton();
    }

    /**
     * Relies on initViews having set the layout first, because findViewById returns null before
     * setContentView.
     */
    private void setupBackButton() {
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(new TutorialCloseListener(this));
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
