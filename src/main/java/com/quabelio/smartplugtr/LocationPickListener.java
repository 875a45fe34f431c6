/*
 * Runs when the location selection dialog is confirmed. It takes the first active item, saves its
 * label as the location and closes the screen, or only dismisses the dialog when no item is
 * active.
 */
package com.quabelio.smartplugtr;

import com.quabelio.entities.StatusRecord;
import com.quabelio.view.ListSelectDialog;
import com.quabelio.view.SelectConfirmListener;

import java.util.List;

class LocationPickListener implements SelectConfirmListener {
    final LocationActivity activity;

    LocationPickListener(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(ListSelectDialog dialog, List items) {
        int index = 0;

        StatusRecord selected;
        // Linear scan for the first item whose isActive is true. An empty list, or one with no
        // active item, leaves selected null.
        while (true) {
            if (index >= items.size()) {
                selected = null;
                break;
            }

            if (((StatusRecord) items.get(index)).isActive()) {
                selected = (StatusRecord) items.get(index);
                break;
            }

            ++index;
        }

        if (selected == null) {
            dialog.dismiss();
        } else {
            // pendingLocation ends up equal to the selected label either way. A typed "Rome" with
            // "Rome, Italy" selected saves "Rome, Italy".
            activity.pendingLocation = activity.locationEdit.getText().toString();
            if (!activity.locationEdit.getText().toString().equals(selected.getLabel())) {
                activity.pendingLocation = selected.getLabel();
            }

            activity.locationInfo.setLocation(activity.pendingLocation);
            activity.settingsManager.save(activity.locationInfo);
            dialog.dismiss();
            activity.finish();
        }

    }
}
