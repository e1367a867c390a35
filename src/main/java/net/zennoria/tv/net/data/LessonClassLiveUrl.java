/*
 * Live-stream addresses of a class in three formats: FLV, HLS and RTMP.
 */
package net.zennoria.tv.net.data;

/**
 * 课堂直播播放地址
 */
public class LessonClassLiveUrl {
    public String playFlvUrl;
    public String playHlsUrl;
    public String playRtmpUrl;
}
