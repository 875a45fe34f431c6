/*
 * Handles the location screen's results on the handler's thread: the geocoding reply from
 * GeocodeRequestTask (what 2) and the other outcomes 1, 605, 606 and 607. Every handled code first
 * dismisses the loading dialog. A geocoding reply is only acted on while the activity is visible.
 * A usable reply fills the activity's search results and opens the selection dialog, with the
 * typed text as an extra last choice. An empty reply or ZERO_RESULTS stores the typed text as
 * pending and asks, through the confirm listener, whether to save it anyway.
 */
package com.quabelio.smartplugtr;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quabelio.entities.StatusRecord;

import digimagus.quabelio.acplug.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GeocodeHandler extends Handler {
    final LocationActivity activity;

    GeocodeHandler(LocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        StatusRecord typedRecord;
        switch (msg.what) {
            case 1:
                activity.loadingDialog.dismiss();
                Toast.makeText(activity, R.string.get_location_fail, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                try {
                    activity.loadingDialog.dismiss();
                    if (activity.visible) {
                        // String.valueOf turns a null obj into the text "null". That is why this
                        // literal is tested alongside the empty string that GeocodeRequestTask
                        // sends after an exception.
                        String response = String.valueOf(msg.obj);
                        if (response != null && !"".equals(response) && !"null".equals(response)) {
                            JSONObject json = new JSONObject(response);
                            // getString and getJSONArray throw JSONException when status or
                            // results is missing. The catch below only prints the stack trace, so
                            // no dialog appears in that case.
                            String status = json.getString("status");
                            if ("ZERO_RESULTS".equals(status)) {
                                activity.pendingLocation = activity.locationEdit.getText().toString();
                                activity.showTipDialog(activity.getString(R.string.tips), activity.getString(R.string.no_anywhere)).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, activity.confirmListener).create().show();
                            } else {
                                activity.searchResults.clear();
                                JSONArray results = json.getJSONArray("results");

                                for(int i = 0; i < results.length(); ++i) {
                                    JSONObject item = results.getJSONObject(i);
                                    StatusRecord record = new StatusRecord();
                                    // Codes follow result order 0 to n-1, so the typed-text record
                                    // gets code n. With three results, the typed entry is code 3.
                                    record.setCode(i);
                                    record.setLabel(item.getString("formatted_address"));
                                    activity.searchResults.add(record);
                                }

                                // the text typed by the user is offered as the last choice
                                typedRecord = new StatusRecord();
                                typedRecord.setCode(results.length());
                                typedRecord.setLabel(activity.locationEdit.getText().toString());

                                activity.searchResults.add(typedRecord);
                                activity.selectLocationDialog.setItems(activity.locationCallback, activity.searchResults, true);
                                activity.selectLocationDialog.show();
                            }
                        } else {
                            activity.pendingLocation = activity.locationEdit.getText().toString();
                            activity.showTipDialog(activity.getString(R.string.tips), activity.getString(R.string.no_anywhere)).setNegativeButton(R.string.no, null).setPositiveButton(R.string.yes, activity.confirmListener).create().show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 605:
                activity.loadingDialog.dismiss();
                // For 605, the value carried in obj is written into the location field as text.
                activity.locationEdit.setText(String.valueOf(msg.obj));
                break;
            case 606:
                activity.loadingDialog.dismiss();
                Toast.makeText(activity, R.string.get_location_fail, Toast.LENGTH_SHORT).show();
                break;
            case 607:
                activity.loadingDialog.dismiss();
        }

    }
}
