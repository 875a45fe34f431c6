/*
 * Builds the settings screen: one click handler serves every row and either opens an activity
 * through the host, launches an email or store intent, or asks to confirm logout. onAttach must
 * run first, because it stores the activity as both the context and the DeviceController host, and
 * initViews, onClick and onStart all use them. onStart refreshes the location text and the
 * new-message marker each time the screen becomes visible.
 */
package com.quabelio.smartplugtr.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabelio.entities.ReadingInfo;
import com.quabelio.smartplugtr.ChooseActivity;
import com.quabelio.smartplugtr.HideDeviceActivity;
import com.quabelio.smartplugtr.LocationActivity;
import com.quabelio.smartplugtr.ModifyPassWordActivity;
import com.quabelio.smartplugtr.MoreNotificationActivity;
import com.quabelio.smartplugtr.PrivacyActivity;
import com.quabelio.smartplugtr.TermsActivity;
import com.quabelio.smartplugtr.TutorialActivity;
import com.quabelio.smartplugtr.callback.DeviceController;
import com.quabelio.smartplugtr.util.AppState;
import com.quabelio.view.DialogBuilder;

import digimagus.quabelio.acplug.R;

public class MoreFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onCreateView; initViews finds every row through it, so it must be inflated first.
     */
    private View rootView;

    private RelativeLayout addDeviceLayout;
    private RelativeLayout locationLayout;
    private RelativeLayout setupGuideLayout;
    private RelativeLayout termsLayout;
    private RelativeLayout rateAppLayout;
    private RelativeLayout reportProblemLayout;
    private RelativeLayout addHideDeviceLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout notificationLayout;
    private RelativeLayout logoutLayout;
    private RelativeLayout modifyPswLayout;

    private TextView appVersionText;
    private TextView locationText;
    private ImageView newMsgIcon;
    public Context context;
    /**
     * The attaching activity cast to DeviceController; navigation and data calls go through it, so
     * it is unusable before onAttach.
     */
    DeviceController host;
    /**
     * Holds the most recently built dialog; each buildDialog call replaces it.
     */
    private DialogBuilder dialog;

    /**
     * Creates a fresh dialog with the given title and message and returns it, so callers can chain
     * buttons before create and show.
     */
    private DialogBuilder buildDialog(String title, String msg) {
        dialog = new DialogBuilder(context);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        return dialog;
    }

    /**
     * Finds each row and text view in rootView and registers this fragment as the click listener
     * of every row, so onClick must handle each of these ids. It runs from onCreateView, after
     * onAttach, so host is already set for the user name lookup.
     */
    private void initViews() {
        addDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.add_new_device);
        locationLayout = (RelativeLayout) rootView.findViewById(R.id.location);
        privacyLayout = (RelativeLayout) rootView.findViewById(R.id.privacy);
        setupGuideLayout = (RelativeLayout) rootView.findViewById(R.id.setup_guide);
        termsLayout = (RelativeLayout) rootView.findViewById(R.id.terms);
        rateAppLayout = (RelativeLayout) rootView.findViewById(R.id.ratethisapp);
        reportProblemLayout = (RelativeLayout) rootView.findViewById(R.id.reportproblem);
        addHideDeviceLayout = (RelativeLayout) rootView.findViewById(R.id.add_hide_device);
        appVersionText = (TextView) rootView.findViewById(R.id.app_version);
        locationText = (TextView) rootView.findViewById(R.id.location_txt);
        // The view named for the app version is filled with the host's user name.
        appVersionText.setText(host.getUserName());

        notificationLayout = (RelativeLayout) rootView.findViewById(R.id.notification);
        newMsgIcon = (ImageView) rootView.findViewById(R.id.newmsg);

        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.logout);
        modifyPswLayout = (RelativeLayout) rootView.findViewById(R.id.modify_psw);

        addDeviceLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        setupGuideLayout.setOnClickListener(this);
        termsLayout.setOnClickListener(this);
        rateAppLayout.setOnClickListener(this);
        reportProblemLayout.setOnClickListener(this);
        addHideDeviceLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        modifyPswLayout.setOnClickListener(this);
    }

    /**
     * Stores the activity twice: as a plain Context for dialogs, toasts and intents, and as
     * DeviceController. An activity that does not implement that interface fails here with
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        host = (DeviceController) activity;
    }

    /**
     * Dispatches on the clicked view id; any id not handled below falls to the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.notification:
                host.openActivity(MoreNotificationActivity.class, null);
                break;
            case R.id.location:
                host.openActivity(LocationActivity.class, null);
                break;
            case R.id.privacy:
                host.openActivity(PrivacyActivity.class, null);
                break;
            case R.id.add_new_device:
                host.openActivity(ChooseActivity.class, null);
                break;
            case R.id.add_hide_device:
                host.openActivity(HideDeviceActivity.class, null);
                break;
            case R.id.terms:
                host.openActivity(TermsActivity.class, null);
                break;
            case R.id.setup_guide:
                host.openActivity(TutorialActivity.class, null);
                break;
            case R.id.reportproblem:
                try {
                    // SENDTO with a mailto URI limits the handlers to email apps, with the subject
                    // and body prefilled.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:feedback@example.com"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Please enter a title");
                    intent.putExtra(Intent.EXTRA_TEXT, "Please enter your feedback problems");
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as the ActivityNotFoundException thrown when no app
                    // handles the intent, is logged and shown as a long toast instead of crashing.
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.report_email),
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ratethisapp:
                String appPackageName = getActivity().getPackageName();
                try {
                    // The market scheme goes to an installed store app; the web fallback below
                    // runs only on ActivityNotFoundException and is itself not guarded.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    // no market app installed, open the store web page instead
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
                break;
            case R.id.modify_psw:
                // Unlike the other rows, this starts its activity directly rather than through
                // host.openActivity.
                startActivity(new Intent(context, ModifyPassWordActivity.class));
                break;
            case R.id.logout:
                // Logout needs confirmation: Yes runs LogoutListener, while No passes a null
                // listener, so the dialog just closes.
                buildDialog(getString(R.string.tips), getString(R.string.sure_to_logout))
                        .setPositiveButton(R.string.yes, new LogoutListener(this))
                        .setNegativeButton(R.string.no, null).create()
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_more, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so changes made in the opened activities show on return. If there
        // are no settings or no location, the old location text stays.
        ReadingInfo settings = host.getLocationSettings();
        if (settings != null) {
            if (settings.getLocation() != null) {
                locationText.setText(settings.getLocation());
            }
        }
        // AppState.hasNewMessage is shared static state, read on each start. GONE, not INVISIBLE,
        // so the hidden marker takes no layout space.
        if (AppState.hasNewMessage) {
            newMsgIcon.setVisibility(View.VISIBLE);
        } else {
            newMsgIcon.setVisibility(View.GONE);
        }
    }
}
