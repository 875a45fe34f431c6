/*
 * Keeps each schedule switch and its time field in step. Turning the on or off switch on makes the
 * matching time text clickable and black; turning it off greys it and makes it unclickable. The
 * listener sets the switch's own state itself, so a view with any other id only has its state
 * changed.
 */
package com.quabelio.smartplugtr;

import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

import digimagus.quabelio.acplug.R;

class GroupScheduleSwitchListener implements SwitchListener {
    final AddGroupScheduleActivity activity;

    GroupScheduleSwitchListener(AddGroupScheduleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSwitchOn(SwitchView view) {
        view.setState(true);
        switch (view.getId()) {
            case R.id.on_switch:
                activity.onTimeText.setClickable(true);
                activity.onTimeText.setTextColor(activity.getResources().getColor(R.color.black));
                break;
            case R.id.off_switch:
                activity.offTimeText.setClickable(true);
                activity.offTimeText.setTextColor(activity.getResources().getColor(R.color.black));
                break;
        }

    }

    @Override
    public void onSwitchOff(SwitchView view) {
        // The state is set before the id switch, so it changes even when the id matches neither
        // case.
        view.setState(false);
        switch (view.getId()) {
            case R.id.on_switch:
                activity.onTimeText.setTextColor(activity.getResources().getColor(R.color.gray));
                activity.onTimeText.setClickable(false);
                break;
            case R.id.off_switch:
                activity.offTimeText.setTextColor(activity.getResources().getColor(R.color.gray));
                activity.offTimeText.setClickable(false);
                break;
        }

    }
}
