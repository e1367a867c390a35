/*
 * Response envelope whose data is one short video's record, parsed by JsonResponseParser.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * 短视频播放地址和描述
 */
@HttpResponse(parser = JsonResponseParser.class)
public class ShortVideoEntityResp extends BaseResult {
    public ShorVideoEntity data;
}
