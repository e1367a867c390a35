/*
 * Common response status: IHttpCallback treats result 0 as success and passes any other code, with
 * msg, to onNetFail.
 */
package net.zennoria.tv.net;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class BaseResult implements BaseData {

    private static final long serialVersionUID = -4611734034853544122L;

    public String msg;

    public int result;
    public int getResult(){
        return result;
    }
}
