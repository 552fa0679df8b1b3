package com.tencent.qcload.playersdk.player;

import android.content.Context;

import java.io.File;

public class Config {
    // The statistics server that StatisticsUtil reports to; an app points it at its own.
    public static String statServerUrl = "http://localhost:8080/report";

    public static String getCacheDir(Context context) {
        return new File(context.getCacheDir(), "qcloud_player").getPath();
    }
}
