/*
 * Groups a class's recorded-playback list with its live-stream addresses.
 */
package net.zennoria.tv.net.data;

import java.util.List;

/**
 * 大课回放和直播集合实体
 */
public class LessonClassUrl {

    public List<LessonClassVodUrl> urlList;
    public LessonClassLiveUrl liveUrl;

}
