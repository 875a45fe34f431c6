/*
 * On click, starts GuideActivity from the device fragment's activity, then finishes the hosting
 * activity, so Back does not return to the device screen.
 */
package com.quabelio.smartplugtr.fragment;

import android.content.Intent;
import android.view.View;

import com.quabelio.smartplugtr.GuideActivity;

class GuideClickListener implements View.OnClickListener {
    final DeviceMainFragment fragment;

    GuideClickListener(DeviceMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.activity, GuideActivity.class);
        fragment.startActivity(intent);
        fragment.getActivity().finish();
    }
}
