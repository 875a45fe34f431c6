/*
 * Lets touches on the country popup's background above its panel close the popup.
 */
package com.quabelio.view;

import android.view.MotionEvent;
import android.view.View;

import digimagus.quabelio.acplug.R;

class PopupOutsideTouchListener implements android.view.View.OnTouchListener {

    final CountryPickerPopup popup;

    PopupOutsideTouchListener(CountryPickerPopup countrypickerpopup) {
        popup = countrypickerpopup;
    }

    /**
     * Dismisses on ACTION_UP above the top of pop_layout; returns true, consuming every touch
     * on contentView.
     */
    public boolean onTouch(View view, MotionEvent motionevent) {
        // getTop is relative to pop_layout's parent, while getY is relative to contentView. The
        // two line up only when that parent is contentView.
        int panelTop = popup.contentView.findViewById(R.id.pop_layout).getTop();
        int touchY = (int) motionevent.getY();
        // Since only ACTION_UP is checked, a touch that starts in the panel and lifts above it
        // also dismisses.
        if (motionevent.getAction() == MotionEvent.ACTION_UP && touchY < panelTop) {
            popup.dismiss();
        }
        return true;
    }
}
