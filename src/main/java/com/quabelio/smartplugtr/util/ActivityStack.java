/*
 * Static registry of activities in insertion order. Activities add and remove themselves, and
 * finishAll finishes every registered activity except LoginActivity instances, then empties the
 * registry, login entries included.
 */
package com.quabelio.smartplugtr.util;

import android.app.Activity;

import com.quabelio.smartplugtr.LoginActivity;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Activity容器
 *
 */
public class ActivityStack {

    private static LinkedList activities = new LinkedList();

    public static void finishAll() {
        Iterator iterator = activities.iterator();

        do {
            if (!iterator.hasNext()) {
                break;
            }

            Activity activity = (Activity) iterator.next();
            // This is an exact class match, so a subclass of LoginActivity is finished.
            if (!activity.getClass().equals(LoginActivity.class)) {
                activity.finish();
            }
        } while (true);
        activities.clear();
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

}
