/*
 * One playable stream: its format, its URL and the label shown in lists, which toString returns.
 */
package com.tencent.qcload.playersdk.util;

public class VideoInfo {
    public enum VideoType {
        HLS, MP4, MP3, AAC, FMP4, WEBM, MKV, TS
    }

    public VideoType type;
    public String url;
    public String description;

    @Override
    public String toString() {
        return description;
    }
}
