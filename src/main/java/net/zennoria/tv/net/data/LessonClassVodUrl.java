/*
 * One recorded-playback entry of a class, listed in LessonClassUrl.urlList, with its url, size,
 * duration, status and per-platform view counts.
 */
package net.zennoria.tv.net.data;

/**
 * 课堂课程回放地址
 */
public class LessonClassVodUrl {
    public int width;
    public int status;
    public int duration;
    public int androidPv;
    public int wxappPv;
    public int height;
    public int iosPv;
    public String url;
    public int screenOrientation;
    public int isPush;
    public String fileId;
    public int classId;
    public int pv;
    public long createTime;
    public int wxwebPv;
    public long id;
}
