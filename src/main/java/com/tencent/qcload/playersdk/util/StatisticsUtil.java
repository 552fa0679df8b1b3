/*
 * A process-wide singleton that sends one HTTP GET per report to Config.statServerUrl, carrying
 * the app id, a step number and the encoded path. init sets the app id and user agent, and
 * setNeedReport turns sending on or off. Each request runs on its own new thread, and the response
 * code or failure is only logged.
 */
package com.tencent.qcload.playersdk.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer.util.Util;
import com.tencent.qcload.playersdk.player.Config;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class StatisticsUtil {
    private static final String TAG = "StatisticsUtil";
    private static final StatisticsUtil instance = new StatisticsUtil();
    private int appid;
    private String userAgent;
    private boolean needReport;

    public static StatisticsUtil getInstance() {
        return instance;
    }

    public void init(Context context, int appid) {
        this.appid = appid;
        userAgent = Util.getUserAgent(context, "QCloudPlayer");
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void report(String path, int step) {
        // Nothing is sent until init has set the user agent and reporting is turned on. A report
        // made before init returns silently.
        if (userAgent == null || !needReport)
            return;
        // The URL is built before the thread starts, so later changes to the server URL or appid
        // do not affect a report already in flight. Uri.encode also escapes '/', so a path of /a
        // is sent as %2Fa.
        final String url = Config.statServerUrl + "?appid=" + appid + "&step=" + step + "&path=" + Uri.encode(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    // Calling getResponseCode is what actually sends the request.
                    Log.d(TAG, "report " + url + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w(TAG, "report " + url + " failed", e);
                }
            }
        }).start();
    }
}
