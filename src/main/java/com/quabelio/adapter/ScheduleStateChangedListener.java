/*
 * Keeps the switch, the ScheduleInfo and the screen in step when a row's switch is flipped. The
 * switch state is set first, then the schedule object is changed in place, then the id goes out as
 * text; turning schedule 12 off gives enable 2 and onMessage("12").
 */
package com.quabelio.adapter;

import com.quabelio.entities.ScheduleInfo;
import com.quabelio.view.SwitchListener;
import com.quabelio.view.SwitchView;

/**
 * A schedule row's enable switch: commits the switch, sets the schedule's enable (1 on, 2 off) and
 * tells the screen through OnScheduleMenuClickListener.onMessage with the schedule id.
 */
class ScheduleStateChangedListener implements SwitchListener {
    final ScheduleMenuAdapter adapter;
    final ScheduleInfo schedule;

    ScheduleStateChangedListener(ScheduleMenuAdapter adapter, ScheduleInfo schedule) {
        this.adapter = adapter;
        this.schedule = schedule;
    }

    @Override
    public void onSwitchOn(SwitchView view) {
        view.setState(true);
        schedule.enable = 1;
        adapter.clickListener.onMessage(String.valueOf(schedule.scheduleId));
    }

    @Override
    public void onSwitchOff(SwitchView view) {
        view.setState(false);
        schedule.enable = 2;
        adapter.clickListener.onMessage(String.valueOf(schedule.scheduleId));
    }
}
