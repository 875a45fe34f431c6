/*
 * Static terms page whose only interaction is the back icon, wired to a TermsCloseListener;
 * handler messages are ignored.
 */
package com.quabelio.smartplugtr;

import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import digimagus.quabelio.acplug.R;

public class TermsActivity extends BaseActivity {

    private ImageView backView;


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void setupBackButton() {
        backView = (ImageView) findViewById(R.id.back);
        backView.setOnClickListener(new TermsCloseListener(this));
    }

    @Override
    void initViews(Bundle bundle) {
        setContentView(R.layout.activity_terms);
        setupBackButton();
    }

    @Override
    protected void handleMessage(Message msg) {
    }
}
