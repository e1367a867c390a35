/*
 * Generic response envelope: BaseResult's result and msg plus a typed data payload.
 */
package net.zennoria.tv.net;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BaseDataResult<T> extends BaseResult {

    private static final long serialVersionUID = 6510743600667050679L;

    public T data;

}
