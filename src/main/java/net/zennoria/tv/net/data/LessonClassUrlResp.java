/*
 * Response envelope whose data holds a class's playback and live addresses, parsed by
 * JsonResponseParser.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 大课直播和回放对象
 */
@HttpResponse(parser = JsonResponseParser.class)
public class LessonClassUrlResp extends BaseResult {
    public LessonClassUrl data;

}
