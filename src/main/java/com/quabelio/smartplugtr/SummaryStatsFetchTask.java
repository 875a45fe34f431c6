/*
 * Fetches aggregated statistics for the summary chart and always posts exactly one message to
 * uiHandler. It sends the current view mode with the raw response body, 18 when the activity has
 * no device uuid, or 0 when the request throws.
 */
package com.quabelio.smartplugtr;

import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class SummaryStatsFetchTask implements Runnable
{
    final SummaryActivity activity;
    
    SummaryStatsFetchTask(final SummaryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        final Message message = this.activity.uiHandler.obtainMessage();
        // View mode, range and load mode are read once up front, so the URL and the reply code
        // describe the same request even if the activity changes them meanwhile.
        final int _viewMode = SummaryActivity.viewMode;
        final String _rangeStart = this.activity.rangeStart;
        final String _rangeEnd = this.activity.rangeEnd;
        final int _loadMode = this.activity.loadMode;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("wislink_auth_uuid", this.activity.accountName);
        params.put("wislink_auth_token", this.activity.accountKey);
        Log.e("SummaryActivity", "wislink_auth_uuid:" + this.activity.accountName);
        try
        {
            if ((this.activity.deviceUuid != null) && (!"".equals(this.activity.deviceUuid)))
            {
                message.what = _viewMode;
                final StringBuilder sb = new StringBuilder("https://iot.smartplug.example:8080/v1/getdatastats/");
                final StringBuilder sb2 = new StringBuilder("?t_begin=");
                // The query carries the range as t_begin and t_end, the UTC offset in hours as
                // tzone and the load mode as mode; e.g. offset 8 and load mode 1 end in
                // &tzone=8&mode=1.
                final String _url = sb.append(this.activity.deviceUuid).append(sb2.append(_rangeStart).append("&t_end=").append(_rangeEnd).toString()).append("&tzone=").append(this.activity.getUtcOffsetHours()).append("&mode=").append(_loadMode).toString();
                final String data_strs = this.activity.httpClient.request(_url, params, true);
                Log.e("SummaryActivity", "timeZone:" + this.activity.getUtcOffsetHours() + "\n url:" + _url + " \ndata:" + data_strs);
                // The body may be null, and the receiver of the view-mode code has to handle that.
                message.obj = data_strs;
            }
            else
            {
                message.what = 18;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Overwrites the view-mode code already set, so a failure is never reported under the
            // view-mode code.
            message.what = 0;
        }
        this.activity.uiHandler.sendMessage(message);
    }
}
