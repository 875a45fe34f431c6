/*
 * Loads every event notification for the signed-in user and hands the response text to the
 * notification list screen. It runs only when userInfo holds both a uuid and a token. Without them
 * it returns at once and changes neither eventsLoading nor the dialog. Otherwise it always clears
 * AppState.eventsLoading and dismisses the loading dialog, whether the request returns data,
 * returns null or throws.
 */
package com.quabelio.smartplugtr;

import com.quabelio.smartplugtr.util.AppState;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取所有通知的task
 */
class FetchEventsTask implements Runnable {
    final MoreNotificationActivity activity;

    FetchEventsTask(MoreNotificationActivity moreNotificationActivity) {
        this.activity = moreNotificationActivity;
    }

    public void run() {
        try {
            if (BaseActivity.userInfo != null && BaseActivity.userInfo.getUuid() != null && BaseActivity.userInfo.getToken() != null) {
                Map head = new HashMap();
                // The credentials go in request headers, and the query parameter map stays empty.
                head.put("wislink_auth_uuid", BaseActivity.userInfo.getUuid());
                head.put("wislink_auth_token", BaseActivity.userInfo.getToken());
                Map param = new HashMap();
                String response = BaseActivity.httpClient.get("https://api.example:8080/v1/events/", head, param);
                // A null response ends loading without touching the list, so the screen keeps what
                // it already shows.
                if (response == null) {
                    AppState.eventsLoading = false;
                } else {
                    // The flag is cleared only after loadNotifications returns, so the loading
                    // flag covers parsing as well.
                    this.activity.loadNotifications(response);
                    AppState.eventsLoading = false;
                }
                this.activity.loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppState.eventsLoading = false;
            this.activity.loadingDialog.dismiss();
        }
    }
}
