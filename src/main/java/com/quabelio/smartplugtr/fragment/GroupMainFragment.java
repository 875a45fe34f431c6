/*
 * Shows the phone's groups in a swipe-menu list and turns row actions into screens or commands on
 * its MainActivity. onAttach keeps that activity, onCreateView builds the adapter over the groups
 * list, and onStart asks the activity to refresh, with results returning through setGroups. Row
 * buttons arrive in onMenuClick with a position into groups. Settings and control open activities
 * with the group's id and name in a Bundle, the switch goes through controller.switchGroup, and
 * delete asks for confirmation first. The add button opens EditNameActivity with editType
 * "addGroup".
 */
package com.quabelio.smartplugtr.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quabelio.adapter.GroupMenuAdapter;
import com.quabelio.adapter.OnGroupMenuClickListener;
import com.quabelio.entities.GroupDevice;
import com.quabelio.smartplugtr.EditNameActivity;
import com.quabelio.smartplugtr.GroupControlLightActivity;
import com.quabelio.smartplugtr.GroupSettingActivity;
import com.quabelio.smartplugtr.MainActivity;
import com.quabelio.view.DialogBuilder;
import com.quabelio.view.LoadingDialog;
import com.quabelio.view.SSwipeRefreshLayout;

import digimagus.quabelio.acplug.R;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Group tab: the groups of this phone; swipe a row for its settings or to remove it.
 */
public class GroupMainFragment extends Fragment implements OnGroupMenuClickListener, View.OnClickListener {
    /** Set in onAttach. */
    MainActivity controller;
    Activity activity;
    GroupMenuAdapter adapter;
    /**
     * The adapter is built over this list and setGroups refills it in place, so a position from
     * the adapter indexes the same row here.
     */
    List<GroupDevice> groups = new LinkedList<GroupDevice>();
    LoadingDialog dialog;
    Handler handler = new Handler();
    Runnable refreshTask = new DismissDialogRunnable(this);
    private SSwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        // Only a MainActivity can host this fragment; with any other activity, this cast throws
        // ClassCastException.
        controller = (MainActivity) act;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groupmain, container, false);
        ListView groupList = (ListView) rootView.findViewById(R.id.group_list);
        swipeRefreshLayout = (SSwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        // Gives the refresh layout the list, so a pull starts only when the list shows its top.
        swipeRefreshLayout.setViewGroup(groupList);
        swipeRefreshLayout.setOnRefreshListener(new GroupRefreshListener(this));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The screen width in pixels, from the activity's default display, is handed to the
        // adapter.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        adapter = new GroupMenuAdapter(activity, groups, displayMetrics.widthPixels);
        adapter.setClickListener(this);
        groupList.setAdapter(adapter);
        rootView.findViewById(R.id.add_group).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // groups may have changed on the group screens
        controller.refreshGroups();
    }

    /** Shows the given groups and ends a pull to refresh. */
    public void setGroups(Collection<GroupDevice> list) {
        groups.clear();
        groups.addAll(list);
        // setGroups can run before onCreateView, while adapter is still null. In that case only
        // the list is filled, and the adapter shows it once it is built over groups.
        // swipeRefreshLayout is set in the same method as adapter, so it is non-null here too.
        if (adapter != null) {
            adapter.setItems(groups);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    LoadingDialog createDialog(String msg) {
        // Each call builds a new dialog and replaces the field's reference. build ties the dialog
        // to the activity and returns it, so the calls can be chained.
        dialog = new LoadingDialog(activity).build(activity).setMessage(msg);
        return dialog;
    }

    /** add_group: EditNameActivity names a new group. */
    @Override
    public void onClick(View v) {
        // add_group is the only view given this listener, so v is not checked.
        Bundle bundle = new Bundle();
        bundle.putString("editType", "addGroup");
        controller.openActivity(EditNameActivity.class, bundle);
    }

    @Override
    public void onMenuClick(int position, View v) {
        GroupDevice group = groups.get(position);
        Bundle bundle = new Bundle();
        // All three target activities receive the same two keys: "id" holds the group code and
        // "name" holds its label.
        bundle.putInt("id", group.getCode());
        bundle.putString("name", group.getLabel());
        switch (v.getId()) {
            case R.id.setting:
                controller.openActivity(GroupSettingActivity.class, bundle);
                break;
            case R.id.delete:
                // The group object is taken now, so a confirmed removal acts on the tapped row's
                // group even if the list changes before the answer.
                new DialogBuilder(activity).setTitle(R.string.tips).setMessage(getString(R.string.remove_group_msg))
                        .setPositiveButton(R.string.yes, new RemoveGroupListener(this, group))
                        .setNegativeButton(R.string.no, null).create().show();
                break;
            case R.id.content:
                controller.openActivity(GroupControlLightActivity.class, bundle);
                break;
            // The checks run in order. A network status of 10000 shows connect_to_network.
            // Otherwise a group with count 0 shows device_not_online, and any other count reaches
            // switchGroup.
            case R.id.right:
                // as a device row's switch (DeviceMainFragment), for every member
                if (controller.getNetworkStatus() == 10000) {
                    new DialogBuilder(activity).setTitle(R.string.tips).setMessage(getString(R.string.connect_to_network))
                            .setPositiveButton(R.string.yes, null).create().show();
                } else if (group.count != 0) {
                    controller.switchGroup(group);
                } else {
                    new DialogBuilder(activity).setTitle(R.string.tips).setMessage(getString(R.string.device_not_online))
                            .setNegativeButton(R.string.yes, null).create().show();
                }
                break;
            default:
                break;
        }
    }
}
