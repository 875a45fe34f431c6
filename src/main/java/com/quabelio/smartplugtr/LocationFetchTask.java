/*
 * Asks the activity's service for a location from the activity's chosen provider, with the result
 * delivered to the activity's handler.
 */
package com.quabelio.smartplugtr;

class LocationFetchTask implements Runnable {
    final LocationActivity activity;

    LocationFetchTask(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.service.requestLocation(activity, activity.handler, activity.getLocationProvider());
    }
}
