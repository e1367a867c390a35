/*
 * Response envelope whose data is a PrivateLessonOrder, parsed by JsonResponseParser; result and
 * msg come from BaseResult.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 小班课视频回答url地址
 */
@HttpResponse(parser = JsonResponseParser.class)
public class LessonSmallAnswerVideoResponse extends BaseResult {
    public PrivateLessonOrder data;
}
