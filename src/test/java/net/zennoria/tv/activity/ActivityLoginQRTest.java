/*
 * Tests the QR login screen against the API server from ApiStandIn. Each test starts the server,
 * adds one user, opens ActivityLoginQR and waits for its first code. api.scan then reports a scan
 * of that code with the user's token, a type and data, and the screen's polling of
 * /qrlogin/login/check picks it up. A playable scan ends with ActivityVideoPlayer started and the
 * screen finishing; a refused one shows a toast and a new code.
 */
package net.zennoria.tv.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import com.alibaba.fastjson.JSONObject;

import net.zennoria.tv.standin.ApiStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static net.zennoria.tv.TestSupport.settle;
import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginQRTest {
    private ApiStandIn api;
    /**
     * The added user's session token, used to scan and later expected as the rd_session header.
     */
    private String token;
    private ActivityController<ActivityLoginQR> screen;
    private ActivityLoginQR activity;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
        token = api.addUser("学生", "13800000000", null).getString("token");
        screen = Robolectric.buildActivity(ActivityLoginQR.class).setup();
        activity = screen.get();
        // m_code stays null until the screen's first QR request has been answered.
        waitFor("a QR code", () -> activity.m_code != null);
    }

    @After
    public void tearDown() {
        // Polling runs on a timer of its own, which would go on into the next test.
        activity.stopLogin();
    }

    /**
     * Type 2 is a class and type 3 a short video in these tests. getNextStartedActivity consumes
     * the intent that peek only looked at, and the screen must finish once the player starts.
     */
    private Intent scanAndWaitForPlayer(int type, String data) throws Exception {
        api.scan(activity.m_code.qrcode, token, type, data);
        waitFor("the player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityVideoPlayer.class.getName(), intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        return intent;
    }

    /**
     * Data for a type 2 scan: the lesson and class ids as a JSON object.
     */
    private static String cls(long lessonId, long classId) {
        return "{\"lessonId\":" + lessonId + ",\"classId\":" + classId + "}";
    }

    /** Scans and waits for the refusal: the toast and a new code to scan. */
    private void scanAndExpectRefusal(String data) throws Exception {
        // Kept before scanning, because a refusal shows as the code changing from this one.
        final String code = activity.m_code.qrcode;
        // Clears earlier toasts so one left from a previous refusal cannot satisfy the wait.
        ShadowToast.reset();
        api.scan(code, token, 2, data);
        waitFor("a new QR code", () -> !code.equals(activity.m_code.qrcode));
        waitFor("the toast", () -> "请用艺秒APP购买".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void showsTheQrImageAndPollsUntilScanned() throws Exception {
        waitFor("the QR image", () -> activity.m_qrcode.getDrawable() instanceof BitmapDrawable);
        // 3.5 s of real time with the looper running; the check requests for the current code must
        // number at least two.
        settle(3500);
        int checks = 0;
        // Counts only checks for the current code, read from each recorded request's query.
        for (ApiStandIn.Request check : api.requests("/qrlogin/login/check"))
            if (activity.m_code.qrcode.equals(check.query.get("qrcode")))
                checks++;
        assertTrue("polled " + checks + " times", checks >= 2);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void leavingStopsPollingAndComingBackPollsANewCode() throws Exception {
        screen.pause();
        // Pausing stops the timer and drops it.
        assertNull(activity.m_timer);
        final String code = activity.m_code.qrcode;
        screen.resume();
        // Resuming fetches a new code and starts a new timer.
        waitFor("a new QR code", () -> !code.equals(activity.m_code.qrcode));
        assertNotNull(activity.m_timer);
    }

    @Test
    public void freeReplayClassPlaysItsFirstUrl() throws Exception {
        long lesson = api.addLesson("入门", false);
        // Two play urls; only the first reaches the player.
        long cls = api.addVodClass(lesson, "第一课", true, "http://media.test/1.mp4", "http://media.test/2.mp4");
        Intent player = scanAndWaitForPlayer(2, cls(lesson, cls));
        assertEquals("http://media.test/1.mp4", player.getStringExtra("url"));
        assertFalse(player.getBooleanExtra("isLive", false));
        // The class lookup goes out with the scanning user's token in the rd_session header.
        assertEquals(token, api.requests("/browse/lesson/lesson/class").get(0).headers.get("rd_session"));
    }

    @Test
    public void liveClassPlaysItsRtmpUrlInLiveMode() throws Exception {
        long lesson = api.addLesson("直播", false);
        // A live class: its rtmp url, the isLive flag and its begin time all reach the player.
        long cls = api.addLiveClass(lesson, "直播课", true, "rtmp://media.test/live", 1700000000000L);
        Intent player = scanAndWaitForPlayer(2, cls(lesson, cls));
        assertEquals("rtmp://media.test/live", player.getStringExtra("url"));
        assertTrue(player.getBooleanExtra("isLive", false));
        assertEquals(1700000000000L, player.getLongExtra("liveBeginTime", 0));
    }

    @Test
    public void paidClassPlaysOnlyWhenBoughtInsideItsWindow() throws Exception {
        long lesson = api.addLesson("付费", false);
        long cls = api.addVodClass(lesson, "付费课", false, "http://media.test/paid.mp4");
        scanAndExpectRefusal(cls(lesson, cls));

        long now = System.currentTimeMillis();
        // A purchase whose window closed an hour ago is still refused.
        api.buy(token, cls, now - 7200000, now - 3600000);
        scanAndExpectRefusal(cls(lesson, cls));

        // A window running from an hour ago to an hour ahead lets the class play.
        api.buy(token, cls, now - 3600000, now + 3600000);
        assertEquals("http://media.test/paid.mp4", scanAndWaitForPlayer(2, cls(lesson, cls)).getStringExtra("url"));
    }

    @Test
    public void packetPricedLessonNeedsThePurchaseEvenForAFreeClass() throws Exception {
        // The true flag marks the lesson as packet priced, and even a free class in it is refused
        // without a purchase.
        long lesson = api.addLesson("套餐", true);
        long cls = api.addVodClass(lesson, "免费课", true, "http://media.test/free.mp4");
        scanAndExpectRefusal(cls(lesson, cls));
    }

    @Test
    public void shortVideoPlaysWithItsPoster() throws Exception {
        long video = api.addShortVideo("http://media.test/short.mp4", "http://media.test/short.jpg");
        // A short video scan carries only its sveId; the player gets its url and its poster url.
        Intent player = scanAndWaitForPlayer(3, "{\"sveId\":" + video + "}");
        assertEquals("http://media.test/short.mp4", player.getStringExtra("url"));
        assertEquals("http://media.test/short.jpg", player.getStringExtra("posterurl"));
    }
}
