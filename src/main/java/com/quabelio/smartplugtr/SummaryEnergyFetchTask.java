/*
 * Computes today's and this month's energy and on-time for the SummaryActivity device by reading
 * cumulative counters at two instants and subtracting. Each period makes two getrawdata requests
 * with sample=1 and reads OnTime and EnergyP from the first entry of data; -1.0 marks a missing
 * reading and suppresses that period's result. Results are written to the activity fields before
 * uiHandler gets 9 for the day or 16 for the month. The two periods sit in separate try blocks, so
 * a failure in the day part still lets the month part run.
 */
package com.quabelio.smartplugtr;

import android.os.Message;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class SummaryEnergyFetchTask implements Runnable
{
    final SummaryActivity activity;

    SummaryEnergyFetchTask(final SummaryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        final Calendar calendar = Calendar.getInstance();
        final Map<String, String> params = new HashMap<String, String>();
        // The same auth map is reused for all four requests; its values come from accountName and
        // accountKey, which SummaryLoadPhoneInfoTask sets.
        params.put("wislink_auth_uuid", this.activity.accountName);
        params.put("wislink_auth_token", this.activity.accountKey);
        Log.e("SummaryActivity", "wislink_auth_uuid:" + this.activity.accountName);
        try
        {
            // Suffix 1 holds the OnTime counter and suffix 2 the EnergyP counter; Start is the
            // reading at the period's beginning and End the reading at its end.
            double rateTotalStart1;
            double rateTotalStart2;
            double rateTotalEnd1;
            double rateTotalEnd2;
            calendar.setTime(new Date());
            // Tomorrow at 00:00:00 is the end of today; e.g. at 15:20 on the 10th this gives the
            // 11th at 00:00.
            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // The boundary is then moved back by the UTC offset in hours; with an offset of 8, the
            // 11th at 00:00 becomes the 10th at 16:00, and a negative offset moves it forward.
            calendar.add(Calendar.HOUR_OF_DAY, -activity.getUtcOffsetHours());
            final String headstring = this.activity.isoFormat.format(calendar.getTime());
            // One day earlier gives the start of today, shifted the same way; headstring is the
            // later instant and tailstring the earlier one.
            calendar.add(Calendar.DATE, -1);
            final String tailstring = this.activity.isoFormat.format(calendar.getTime());
            Log.e("SummaryActivity", "requestDay   t_begin:" + tailstring + "  t_end:" + headstring + "timeZone = " + (-activity.getUtcOffsetHours()));
            StringBuilder sb = new StringBuilder("https://iot.smartplug.example:8080/v1/getrawdata/");
            StringBuilder sb2 = new StringBuilder("?t_end=");
            // The first request asks for the reading at the start of today by passing tailstring
            // as t_end.
            String str_url = sb.append(this.activity.deviceUuid).append(sb2.append(tailstring).toString()).append("&sample=1").toString();
            String data_strs = this.activity.httpClient.request(str_url, params, true);
            Log.e("SummaryActivity", "requestDay_start:" + data_strs);
            if (data_strs != null)
            {
                final JSONObject data = new JSONObject(data_strs);
                if (data.has("data"))
                {
                    final JSONArray arrays = data.getJSONArray("data");
                    final int length = arrays.length();
                    // An empty data array, a missing data key or a null body all leave -1.0; an
                    // entry that lacks a field counts that start reading as 0.0.
                    if (length > 0)
                    {
                        final JSONObject elamentData = arrays.getJSONObject(0);
                        if (elamentData.has("OnTime"))
                        {
                            rateTotalStart1 = elamentData.getDouble("OnTime");
                        }
                        else
                        {
                            rateTotalStart1 = 0.0;
                        }
                        if (elamentData.has("EnergyP"))
                        {
                            rateTotalStart2 = elamentData.getDouble("EnergyP");
                        }
                        else
                        {
                            rateTotalStart2 = 0.0;
                        }
                    }
                    else
                    {
                        rateTotalStart2 = -1.0;
                        rateTotalStart1 = -1.0;
                    }
                }
                else
                {
                    rateTotalStart2 = -1.0;
                    rateTotalStart1 = -1.0;
                }
            }
            else
            {
                rateTotalStart2 = -1.0;
                rateTotalStart1 = -1.0;
            }
            sb = new StringBuilder("https://iot.smartplug.example:8080/v1/getrawdata/");
            sb2 = new StringBuilder("?t_end=");
            // The second request uses headstring, the end of today.
            str_url = sb.append(this.activity.deviceUuid).append(sb2.append(headstring).toString()).append("&sample=1").toString();
            data_strs = this.activity.httpClient.request(str_url, params, true);
            Log.e("SummaryActivity", "requestDay_end:" + data_strs);
            if (data_strs != null)
            {
                final JSONObject data = new JSONObject(data_strs);
                if (data.has("data"))
                {
                    final JSONArray arrays = data.getJSONArray("data");
                    final int length = arrays.length();
                    if (length > 0)
                    {
                        final JSONObject elamentData = arrays.getJSONObject(0);
                        // Unlike the start reading, a missing field here gives -1.0, so the day
                        // result is dropped rather than computed from zero.
                        if (elamentData.has("OnTime"))
                        {
                            rateTotalEnd1 = elamentData.getDouble("OnTime");
                        }
                        else
                        {
                            rateTotalEnd1 = -1.0;
                        }
                        if (elamentData.has("EnergyP"))
                        {
                            rateTotalEnd2 = elamentData.getDouble("EnergyP");
                        }
                        else
                        {
                            rateTotalEnd2 = -1.0;
                        }
                    }
                    else
                    {
                        rateTotalEnd2 = -1.0;
                        rateTotalEnd1 = -1.0;
                    }
                }
                else
                {
                    rateTotalEnd2 = -1.0;
                    rateTotalEnd1 = -1.0;
                }
            }
            else
            {
                rateTotalEnd2 = -1.0;
                rateTotalEnd1 = -1.0;
            }
            // All four readings must be present; e.g. OnTime 120.0 then 150.5 gives todayOnTime
            // 30.5, and a negative difference is clamped to 0.
            if ((rateTotalStart1 != -1.0) && (rateTotalEnd1 != -1.0) && (rateTotalStart2 != -1.0) && (rateTotalEnd2 != -1.0))
            {
                this.activity.todayEnergy = rateTotalEnd2 - rateTotalStart2;
                this.activity.todayOnTime = rateTotalEnd1 - rateTotalStart1;
                this.activity.todayOnTime = this.activity.todayOnTime < 0.0 ? 0.0 : this.activity.todayOnTime;
                this.activity.todayEnergy = this.activity.todayEnergy < 0.0 ? 0.0 : this.activity.todayEnergy;
                // The fields are set before message 9 is sent so the UI handler reads the new
                // values.
                final Message message = this.activity.uiHandler.obtainMessage();
                message.what = 9;
                this.activity.uiHandler.sendMessage(message);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            double rateTotalStart1;
            double rateTotalStart2;
            double rateTotalEnd1;
            double rateTotalEnd2;
            // The month part restarts from the current time on the same Calendar, so nothing from
            // the day part carries over.
            calendar.setTime(new Date());
            // Day 1 of this month at 00:00:00 is the start of the month.
            calendar.set(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            // Setting the hour to minus the offset relies on the lenient Calendar rolling back a
            // day; e.g. with offset 8 on 1 March the hour becomes -8, giving the last day of
            // February at 16:00.
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - activity.getUtcOffsetHours());
            final String headstring = this.activity.isoFormat.format(calendar.getTime());
            StringBuilder sb3 = new StringBuilder("https://iot.smartplug.example:8080/v1/getrawdata/");
            StringBuilder sb4 = new StringBuilder("?t_end=");
            // This first month request, using headstring, gives the start reading.
            String str_url = sb3.append(this.activity.deviceUuid).append(sb4.append(headstring).toString()).append("&sample=1").toString();
            String data_strs = this.activity.httpClient.request(str_url, params, true);
            Log.e("SummaryActivity", "requestMonth_start:" + data_strs + "   url:" + str_url);
            if (data_strs != null)
            {
                final JSONObject data = new JSONObject(data_strs);
                if (data.has("data"))
                {
                    final JSONArray arrays = data.getJSONArray("data");
                    final int length = arrays.length();
                    if (length > 0)
                    {
                        // As for the day, a start entry missing a field counts as 0.0.
                        final JSONObject objData = arrays.getJSONObject(0);
                        if (objData.has("OnTime"))
                        {
                            rateTotalStart1 = objData.getDouble("OnTime");
                        }
                        else
                        {
                            rateTotalStart1 = 0.0;
                        }
                        if (objData.has("EnergyP"))
                        {
                            rateTotalStart2 = objData.getDouble("EnergyP");
                        }
                        else
                        {
                            rateTotalStart2 = 0.0;
                        }
                    }
                    else
                    {
                        rateTotalStart2 = -1.0;
                        rateTotalStart1 = -1.0;
                    }
                }
                else
                {
                    rateTotalStart2 = -1.0;
                    rateTotalStart1 = -1.0;
                }
            }
            else
            {
                rateTotalStart2 = -1.0;
                rateTotalStart1 = -1.0;
            }
            // The offset is added back before stepping a month so the step starts from the 1st;
            // stepping from the shifted time, e.g. 28 February 16:00, would land on 28 March
            // instead of the month's end.
            calendar.add(Calendar.HOUR_OF_DAY, activity.getUtcOffsetHours());
            calendar.add(Calendar.MONTH, 1);
            calendar.add(Calendar.HOUR_OF_DAY, -activity.getUtcOffsetHours());
            // Going back one second after re-shifting gives the last second of this month; e.g.
            // with offset 8 in March: 1 April 00:00, then 31 March 16:00, then 15:59:59.
            calendar.add(Calendar.SECOND, -1);
            final String tailString = this.activity.isoFormat.format(calendar.getTime());
            sb3 = new StringBuilder("https://iot.smartplug.example:8080/v1/getrawdata/");
            sb4 = new StringBuilder("?t_end=");
            str_url = sb3.append(this.activity.deviceUuid).append(sb4.append(tailString).toString()).append("&sample=1").toString();
            data_strs = this.activity.httpClient.request(str_url, params, true);
            Log.e("SummaryActivity", "requestMonth_End:" + data_strs + "   url:" + str_url);
            if (data_strs != null)
            {
                final JSONObject data = new JSONObject(data_strs);
                if (data.has("data"))
                {
                    final JSONArray arrays = data.getJSONArray("data");
                    final int length = arrays.length();
                    if (length > 0)
                    {
                        // A missing field in the end reading again gives -1.0 and suppresses the
                        // month result.
                        final JSONObject elementData = arrays.getJSONObject(0);
                        if (elementData.has("OnTime"))
                        {
                            rateTotalEnd1 = elementData.getDouble("OnTime");
                        }
                        else
                        {
                            rateTotalEnd1 = -1.0;
                        }
                        if (elementData.has("EnergyP"))
                        {
                            rateTotalEnd2 = elementData.getDouble("EnergyP");
                        }
                        else
                        {
                            rateTotalEnd2 = -1.0;
                        }
                    }
                    else
                    {
                        rateTotalEnd2 = -1.0;
                        rateTotalEnd1 = -1.0;
                    }
                }
                else
                {
                    rateTotalEnd2 = -1.0;
                    rateTotalEnd1 = -1.0;
                }
            }
            else
            {
                rateTotalEnd2 = -1.0;
                rateTotalEnd1 = -1.0;
            }
            // Same rule as the day: all four readings present and differences clamped at 0, then
            // 16 tells the UI the month fields are ready.
            if ((rateTotalStart1 != -1.0) && (rateTotalEnd1 != -1.0) && (rateTotalStart2 != -1.0) && (rateTotalEnd2 != -1.0))
            {
                this.activity.monthEnergy = rateTotalEnd2 - rateTotalStart2;
                this.activity.monthOnTime = rateTotalEnd1 - rateTotalStart1;
                this.activity.monthOnTime = this.activity.monthOnTime < 0.0 ? 0.0 : this.activity.monthOnTime;
                this.activity.monthEnergy = this.activity.monthEnergy < 0.0 ? 0.0 : this.activity.monthEnergy;
                final Message message = this.activity.uiHandler.obtainMessage();
                message.what = 16;
                this.activity.uiHandler.sendMessage(message);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.e("SummaryActivity", "   request Hr");
    }
}
