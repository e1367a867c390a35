/*
 * Turns xUtils callbacks into three hooks. Each success or error first calls onNetResult, then
 * exactly one of onNetSuccess or onNetFail; cancellation and finish call neither. A network error
 * reports code -1. A response is cast to BaseResult, so ResultType must extend it: 0 succeeds, and
 * any other code fails with the server's code and msg. Codes 2 and 3 also broadcast a login or
 * binding action when a Context was set.
 */
package net.zennoria.tv.net;

import android.content.Context;
import android.content.Intent;

import org.xutils.common.Callback;

public abstract class IHttpCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    private Context mContext;

    public void setContext(Context c) {
        mContext = c;
    }

    @Override
    public void onError(Throwable throwable, boolean b) {
        onNetResult();
        onNetFail(-1, "网络不给力");
    }

    @Override
    public void onCancelled(Callback.CancelledException e) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onSuccess(ResultType result) {
        onNetResult();

        // A null parsed body is reported as failure -1.
        if (result == null) {
            onNetFail(-1, "return data is null");
        } else {
            BaseResult baseResult = (BaseResult) result;
            if (baseResult.result == 0) {
                onNetSuccess(result);
            } else {
                if (baseResult.result == 2 && (mContext != null)) {
                    Intent intent = new Intent();
                    intent.setAction("com.yujian360.action.start.login");
                    mContext.sendBroadcast(intent);
                } else if (baseResult.result == 3 && (mContext != null)) {
                    Intent intent = new Intent();
                    intent.setAction("com.yujian360.action.start.binding");
                    mContext.sendBroadcast(intent);
                }
                onNetFail(baseResult.result, baseResult.msg);
            }
        }
    }

    public abstract void onNetResult();

    public abstract void onNetSuccess(ResultType result);

    public abstract void onNetFail(int code, String msg);
}
