/*
 * A list adapter for choosing a stream. Each row shows the VideoInfo's toString, which is its
 * description, in the given layout.
 */
package com.tencent.qcload.playersdk.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class StreamSelectAdapter extends ArrayAdapter<VideoInfo> {
    public StreamSelectAdapter(Context context, int layoutId, List<VideoInfo> videoInfos) {
        super(context, layoutId, videoInfos);
    }
}
