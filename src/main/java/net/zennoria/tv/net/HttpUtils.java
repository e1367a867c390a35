/*
 * Static gateway for the app's HTTP calls through xUtils. Setters store a Context, session,
 * location, version code and device info in static fields, and each request sends these as
 * rd_session, device, location and versioncode headers when set, with 30-second timeouts.
 * Path-based helpers build the URL from HTTP_BASE_URL via parseParams, while BaseParam-based
 * helpers keep the param's own URI. Async helpers hand the callback to xUtils; doGetSync blocks
 * and returns the parsed object or null. The setters must run before any request that needs those
 * headers.
 */
package net.zennoria.tv.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import net.zennoria.tv.BuildConfig;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpUtils {

    // 线上环境 by default; the build's api.host setting can point it elsewhere.
    public static final String HTTP_BASE_HOST = BuildConfig.API_HOST;


    public static final String HTTP_BASE_URL = HTTP_BASE_HOST + "mapi";


    /**
     * Shared by every request: set once through the setters and read on each call. A null session,
     * device or location leaves that header out.
     */
    private static Context mContext;
    private static String rd_session;
    private static String wsLocation;
    private static String versioncode;
    private static String deviceInfo;

    public static void setContext(Context context) {
        mContext = context;
    }
    public static void setHeader(String h) {
        rd_session = h;
    }
    public static void setLocation(String w){
        wsLocation = w;
    }
    public static void setVersionCode(String versionCode){
        versioncode = versionCode;
    }

    public static void setDeviceInfo(String info) {
        deviceInfo = info;
    }

    /**
     * Milliseconds, applied to both the connect and the read timeout, so each phase may take up to
     * 30 seconds.
     */
    private static final int TIME_OUT = 30000;

    // Get请求
    public static void doGet(String path, Map<String, Object> map, IHttpCallback<?> callback) {
        // The map becomes request parameters on a URL built from HTTP_BASE_URL and the path; a
        // null map sends none.
        RequestParams params = parseParams(path, map);
        doRequest(HttpMethod.GET, params, callback);
    }

    public static void doGet(BaseParam params, IHttpCallback<?> callback) {
        doRequest(HttpMethod.GET, params, callback);
    }

    public static void doPost(String path, Map<String, Object> map, IHttpCallback<?> callback) {
        RequestParams params = parseParams(path, map);
        doRequest(HttpMethod.POST, params, callback);
    }

    public static void doPostWithObject(String path, Object obj, IHttpCallback<?> callback) {
        // Round-trips the object through fastjson so that its top-level properties become a Map of
        // parameters.
        String content = JSON.toJSONString(obj);
        Map<String, Object> map = JSON.parseObject(content, Map.class);
        RequestParams params = parseParams(path, map);
        doRequest(HttpMethod.POST, params, callback);
    }

    // POST json Restful参数表单.
    public static void doPost(BaseParam param, IHttpCallback<?> callback) {
        param.setAsJsonContent(true);
        doRequest(HttpMethod.POST, param, callback);
    }

    // POST Form 参数表单
    public static void doFormPost(BaseParam param, Map<String, String> paramsMap, IHttpCallback<?> callback) {

        // The body is built by hand in url-encoded form. For example, {a=1, b=null, c=x y} gives
        // a=1&c=x+y, and the order follows the map's iteration order.
        param.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        StringBuffer content = new StringBuffer(1000);

        if (paramsMap != null && paramsMap.size() > 0) {
            boolean firstItem = true;
            for (Map.Entry<String, String> item : paramsMap.entrySet()) {
                // Null values are skipped without clearing firstItem, so a skipped first entry
                // never leaves a leading &.
                if (item.getValue() == null) continue;

                String encode;
                try {
                    encode = String.format("%s%s=%s", firstItem ? "" : "&", URLEncoder.encode(item.getKey(), "UTF-8")
                            , URLEncoder.encode(item.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java always supports UTF-8, so this branch is not expected to run; it turns
                    // the checked exception into an unchecked one.
                    throw new RuntimeException("URLEncoderException");
                }

                content.append(encode);
                firstItem = false;
            }
        }

        param.setBodyContent(content.toString());
        doRequest(HttpMethod.POST, param, callback);
    }

    // POST json 内容
    public static void doPostContent(BaseParam param, IHttpCallback<?> callback) {
        param.setAsJsonContent(true);
        // The body is the param's own JSON serialization rather than form fields.
        param.setBodyContent(param.toJSONString());
        doRequest(HttpMethod.POST, param, callback);
    }

    private static RequestParams parseParams(String path, Map<String, Object> map) {
        RequestParams params = new RequestParams();

        params.setUri(HTTP_BASE_URL + path);
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        params.setAsJsonContent(true);

        return params;
    }

    private static RequestParams parseUrlParams(String url, Map<String, Object> map) {
        RequestParams params = new RequestParams();

        params.setUri(url);
        if (map != null) {
            Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        params.setAsJsonContent(true);

        return params;
    }

    /**
     * Common path for the async helpers. It forces JSON content, attaches the shared headers,
     * gives the callback the Context, sets the timeouts, then queues the request with xUtils,
     * which reports back through the callback.
     */
    private static void doRequest(HttpMethod method, RequestParams params, IHttpCallback<?> callback) {
        params.setAsJsonContent(true);
        if (rd_session != null) {
            params.addHeader("rd_session", rd_session);
        }
        if (deviceInfo != null) {
            params.addHeader("device", deviceInfo);
        }
        if (wsLocation != null) {
            params.addHeader("location", wsLocation);
        }
        params.addHeader("versioncode", versioncode);

        // Must happen before the request is queued, because IHttpCallback reads this Context to
        // broadcast when the response arrives.
        callback.setContext(mContext);

        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);
        x.http().request(method, params, callback);
    }

    /**
     * POST 参数表单，附带通用请求头
     */
    public static void doPostUserForm(BaseParam params, IHttpCallback<?> callback) {
        if (rd_session != null) {
            params.addHeader("rd_session", rd_session);
        }
        if (deviceInfo != null) {
            params.addHeader("device", deviceInfo);
        }
        if (wsLocation != null) {
            params.addHeader("location", wsLocation);
        }
        params.addHeader("versioncode", String.valueOf(versioncode));

        callback.setContext(mContext);

        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);
        x.http().request(HttpMethod.POST, params, callback);
    }

    /**
     * 上传文件
     */
    public static void uploadImage(String path, String filePath, IHttpCallback<?> callback) {
        // Multipart POST with the file in the part named "file"; the path is relative to
        // HTTP_BASE_URL.
        RequestParams params = new RequestParams(HTTP_BASE_URL + path);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(filePath), "multipart/form-data");
        if (rd_session != null) {
            params.addHeader("rd_session", rd_session);
        }
        if (deviceInfo != null) {
            params.addHeader("device", deviceInfo);
        }
        if (wsLocation != null) {
            params.addHeader("location", wsLocation);
        }
        params.addHeader("versioncode", String.valueOf(versioncode));

        callback.setContext(mContext);

        params.setConnectTimeout(TIME_OUT);
        params.setReadTimeout(TIME_OUT);
        x.http().request(HttpMethod.POST, params, callback);
    }



    // 同步Get请求
    public static Object doGetSync(String path, Map<String, Object> map, Class resultType) {
        RequestParams params = parseParams(path, map);
        return getSync(params, resultType);
    }

    private static Object getSync(RequestParams params, Class resultType) {
        try {
            if (rd_session != null) {
                params.addHeader("rd_session", rd_session);
            }
            if (deviceInfo != null) {
                params.addHeader("device", deviceInfo);
            }
            if (wsLocation != null) {
                params.addHeader("location", wsLocation);
            }
            // String.valueOf writes the text "null" when no version code has been set.
            params.addHeader("versioncode", String.valueOf(versioncode));

            params.setConnectTimeout(TIME_OUT);
            params.setReadTimeout(TIME_OUT);
            return x.http().getSync(params, resultType);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
