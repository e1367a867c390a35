/*
 * Response envelope carrying one class, as a LessonLiveClassEntity, in data; parsed by
 * JsonResponseParser.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class LessonLiveClassEntityResp extends BaseResult {
    public LessonLiveClassEntity data;
}
