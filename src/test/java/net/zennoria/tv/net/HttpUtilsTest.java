/*
 * Tests HttpUtils and its callback class against ApiStandIn, which is started before each case.
 * setUp sets the session, device and location headers through HttpUtils' static setters, and
 * tearDown clears them so they do not carry into other tests. Each call style is checked for its
 * headers and for its body as the server received it: GET with a query, JSON POST from a map, a
 * bean or a param, form POST, user form, multipart upload and synchronous GET. The other cases
 * cover session expiry, which opens the QR login screen, and the callback's handling of empty,
 * failed and status-coded results.
 */
package net.zennoria.tv.net;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import net.zennoria.tv.activity.ActivityLoginQR;
import net.zennoria.tv.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private ApiStandIn api;

    /** Records the outcome of one call. */
    static class Outcome extends IHttpCallback<BaseResult> {
        boolean done;
        BaseResult success;
        int failCode;
        String failMsg;

        @Override
        public void onNetResult() {
            done = true;
        }

        @Override
        public void onNetSuccess(BaseResult result) {
            success = result;
        }

        @Override
        public void onNetFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
        }
    }

    /**
     * Its public fields are what doPostWithObject must serialize into the JSON body.
     */
    public static class Bean {
        public String name = "张三";
        public int age = 7;
    }

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        HttpUtils.setHeader("session-1");
        HttpUtils.setDeviceInfo("tv-1");
        HttpUtils.setLocation("31.2,121.4");
    }

    @After
    public void tearDown() {
        HttpUtils.setHeader(null);
        HttpUtils.setDeviceInfo(null);
        HttpUtils.setLocation(null);
    }

    /**
     * Waits for the callback, then checks that the first request on the path carries the session,
     * device and location headers and the version code header "1".
     */
    private ApiStandIn.Request last(final String path, final Outcome outcome) throws Exception {
        waitFor(path, () -> outcome.done);
        ApiStandIn.Request request = api.requests(path).get(0);
        assertEquals("session-1", request.headers.get("rd_session"));
        assertEquals("tv-1", request.headers.get("device"));
        assertEquals("31.2,121.4", request.headers.get("location"));
        assertEquals("1", request.headers.get("versioncode"));
        return request;
    }

    /**
     * Builds a param on the full URL, because these calls take a BaseParam rather than a path.
     */
    private static BaseParam param(String path) {
        BaseParam param = new BaseParam();
        param.setUri(HttpUtils.HTTP_BASE_URL + path);
        return param;
    }

    @Test
    public void everyCallCarriesTheHeadersAndItsBody() throws Exception {
        Outcome get = new Outcome();
        Map<String, Object> query = new HashMap<>();
        query.put("a", "x y");
        HttpUtils.doGet("/t/get", query, get);
        // The space in "x y" must survive encoding and decoding as a query value.
        assertEquals("x y", last("/t/get", get).query.get("a"));

        Outcome post = new Outcome();
        Map<String, Object> map = new HashMap<>();
        map.put("k", 1);
        HttpUtils.doPost("/t/post", map, post);
        ApiStandIn.Request request = last("/t/post", post);
        assertEquals("POST", request.method);
        // A map posted with doPost arrives as a JSON body.
        assertEquals(1, JSON.parseObject(request.body).getIntValue("k"));

        Outcome object = new Outcome();
        HttpUtils.doPostWithObject("/t/object", new Bean(), object);
        JSONObject bean = JSON.parseObject(last("/t/object", object).body);
        assertEquals("张三", bean.getString("name"));
        assertEquals(7, bean.getIntValue("age"));

        Outcome json = new Outcome();
        BaseParam jsonParam = param("/t/json");
        jsonParam.addBodyParameter("title", "课");
        HttpUtils.doPost(jsonParam, json);
        assertEquals("课", JSON.parseObject(last("/t/json", json).body).getString("title"));

        Outcome form = new Outcome();
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("a", "x y");
        // The null field must be left out and the rest kept in insertion order and URL-encoded. "x
        // y" becomes x+y, giving a=x+y&b=1.
        fields.put("skip", null);
        fields.put("b", "1");
        HttpUtils.doFormPost(param("/t/form"), fields, form);
        assertEquals("a=x+y&b=1", last("/t/form", form).body);

        Outcome userForm = new Outcome();
        BaseParam userParam = param("/t/user");
        userParam.addBodyParameter("nick", "n");
        HttpUtils.doPostUserForm(userParam, userForm);
        // Only checks that the field name appears, not the format of the body.
        assertTrue(last("/t/user", userForm).body.contains("nick"));

        File file = File.createTempFile("upload", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("file-content");
        }
        Outcome upload = new Outcome();
        HttpUtils.uploadImage("/t/upload", file.getPath(), upload);
        request = last("/t/upload", upload);
        // The upload goes out as multipart, with the file's content in a part named file.
        assertTrue(request.headers.get("content-type").startsWith("multipart/form-data"));
        assertTrue(request.body.contains("name=\"file\""));
        assertTrue(request.body.contains("file-content"));

        // The synchronous call returns the parsed BaseResult directly, with the server's failure
        // code, and sends exactly one request.
        BaseResult sync = (BaseResult) HttpUtils.doGetSync("/t/sync", null, BaseResult.class);
        assertEquals(ApiStandIn.RESULT_FAIL, sync.result);
        assertEquals(1, api.requests("/t/sync").size());

        // The stand-in serves none of these paths, so each answered with its failure envelope.
        assertNull(get.success);
        assertEquals(ApiStandIn.RESULT_FAIL, get.failCode);
        assertEquals("no such path: /t/get", get.failMsg);
    }

    @Test
    public void sessionExpiryBringsTheQrLoginScreenUp() throws Exception {
        // A session the server does not know gets the expired-session code back, and the callback
        // turns that into starting ActivityLoginQR.
        HttpUtils.setHeader("not-a-session");
        Outcome outcome = new Outcome();
        HttpUtils.doGet(HttpPath.HTTP_GET_USER_INFORMATION, null, outcome);
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the login screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLoginQR.class.getName(), login.getComponent().getClassName());
        assertEquals(ApiStandIn.RESULT_SESSION_EXPIRED, outcome.failCode);
    }

    @Test
    public void callbackRules() {
        Application app = RuntimeEnvironment.getApplication();
        // A null result is reported as failure code -1.
        Outcome empty = new Outcome();
        empty.onSuccess(null);
        assertEquals(-1, empty.failCode);

        Outcome broken = new Outcome();
        // A network error marks the call done and reports -1 with the generic message.
        broken.onError(new java.io.IOException("refused"), false);
        assertTrue(broken.done);
        assertEquals(-1, broken.failCode);
        assertEquals("网络不给力", broken.failMsg);

        BaseResult binding = new BaseResult();
        // Result 3 with a context set broadcasts the binding action as well as failing with code
        // 3.
        binding.result = 3;
        binding.msg = "请绑定";
        Outcome unbound = new Outcome();
        unbound.setContext(app);
        unbound.onSuccess(binding);
        assertEquals(3, unbound.failCode);
        assertEquals("com.yujian360.action.start.binding", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());

        // Without a context the code still reaches onNetFail, and nothing is broadcast.
        BaseResult expired = new BaseResult();
        expired.result = 2;
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        Outcome noContext = new Outcome();
        noContext.onSuccess(expired);
        assertEquals(2, noContext.failCode);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
    }
}
