/*
 * On swipe-to-refresh, asks the group fragment's controller to reload groups. With no controller
 * set the gesture does nothing, and nothing here stops the spinner.
 */
package com.quabelio.smartplugtr.fragment;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

class GroupRefreshListener implements OnRefreshListener {
    final GroupMainFragment fragment;

    GroupRefreshListener(GroupMainFragment fragment) {
        this.fragment = fragment;
    }

    public void onRefresh() {
        if (fragment.controller != null) {
            fragment.controller.refreshGroups();
        }
    }
}
