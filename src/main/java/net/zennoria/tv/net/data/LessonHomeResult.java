/*
 * Response envelope for a lesson's home data: result and msg from BaseResult, plus a
 * LessonLiveEntity with its class list.
 */
package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class LessonHomeResult extends BaseResult {

    private static final long serialVersionUID = 4625823846788152324L;

    public LessonLiveEntity data;

}
