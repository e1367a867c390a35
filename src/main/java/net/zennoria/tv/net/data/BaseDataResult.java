package net.zennoria.tv.net.data;

import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.JsonResponseParser;

import org.xutils.http.annotation.HttpResponse;

/**
 * Separate type from net.zennoria.tv.net.BaseDataResult, and the two are not interchangeable.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class BaseDataResult<T> extends BaseResult {

    private static final long serialVersionUID = 6510743600667050679L;

    public T data;

}
