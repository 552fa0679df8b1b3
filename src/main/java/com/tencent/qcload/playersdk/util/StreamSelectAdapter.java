package com.tencent.qcload.playersdk.util;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// Each row, a TextView, shows VideoInfo.toString(): the stream's description.
public class StreamSelectAdapter extends ArrayAdapter<VideoInfo> {
    public StreamSelectAdapter(Context context, int layoutId, List<VideoInfo> videoInfos) {
        super(context, layoutId, videoInfos);
    }
}
