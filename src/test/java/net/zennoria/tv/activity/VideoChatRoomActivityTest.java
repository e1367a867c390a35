/*
 * Exercises the video chat room screen against ApiStandIn, started fresh before each case, and
 * against the Robolectric shadows for permissions, camera, dialogs and the main looper. Each test
 * opens the activity through open(), which keeps the controller so tearDown can pause, stop and
 * destroy a screen the test left running. The cases cover the permission flow, the missing-camera
 * hint and relink, a private lesson from QR scan through room logs, countdown and heartbeat to a
 * confirmed end, the peer's video layout and controls, and ending from the login dialog. Requests
 * the activity makes are read back from ApiStandIn by path and query.
 */
package net.zennoria.tv.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;

import net.zennoria.tv.R;
import net.zennoria.tv.dialog.VideoChatLoginDialog;
import net.zennoria.tv.standin.ApiStandIn;
import net.zennoria.tv.util.DensityUtil;
import net.zennoria.tv.util.VideoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import static net.zennoria.tv.TestSupport.settle;
import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoChatRoomActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private ApiStandIn api;
    private ActivityController<VideoChatRoomActivity> controller;
    private VideoChatRoomActivity activity;

    @Before
    public void setUp() throws Exception {
        api = ApiStandIn.start();
    }

    @After
    public void tearDown() {
        // Skips teardown when no activity was opened or the test already destroyed it, as
        // aPrivateLessonRunsFromScanToEnd does.
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    private void open() {
        controller = Robolectric.buildActivity(VideoChatRoomActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Grants both runtime permissions and registers camera 0 before the activity opens, so that
     * onCreate gets as far as creating the RTC engine.
     */
    private static void grantAndAddCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    }

    /**
     * Runs the tasks already due on the main looper, such as work posted by a click, without
     * moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Asserts that the newest alert shows the given message, then returns it so the caller can
     * press one of its buttons.
     */
    private static AlertDialog latestAlert(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /**
     * Returns the tag of the container's first child, which the tests compare with a uid (0 for
     * the local view, 7 for the peer). Returns null when the container has no child.
     */
    private static Integer tagIn(FrameLayout container) {
        return container.getChildCount() == 0 ? null : (Integer) container.getChildAt(0).getTag();
    }

    /** The room logs of the order; xUtils sends the param's fields as query parameters. */
    private static List<ApiStandIn.Request> roomLogs(ApiStandIn api, int operate, String order) {
        List<ApiStandIn.Request> logs = new java.util.ArrayList<>();
        // Both the operate code and the order number must match, so logs for other orders or other
        // operations are not counted.
        for (ApiStandIn.Request request : api.requests("/private/lesson/room/add/log"))
            if (String.valueOf(operate).equals(request.query.get("operate")) && order.equals(request.query.get("orderNum")))
                logs.add(request);
        return logs;
    }

    @Test
    public void withoutPermissionItAsksAndExplainsWhenDue() {
        open();
        // Opening without granted permissions makes the activity request camera and microphone
        // together.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // A refusal offers to ask again.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{-1, -1});
        AlertDialog dialog = latestAlert(activity.getString(R.string.permission_request));
        // Kept so the test can prove that the positive button issues a fresh request, not just
        // leave the old one as the latest.
        Object first = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());

        // When a rationale is due, the request waits for the dialog.
        ShadowAlertDialog.reset();
        // With a rationale due for the camera, relinking shows the explanation dialog instead of
        // requesting straight away.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity.btn_relink_camera.performClick();
        idle();
        latestAlert(activity.getString(R.string.permission_request));
    }

    @Test
    public void withoutACameraItHintsAndRelinks() {
        // Permissions only, with no camera info, so the activity finds no camera and leaves the
        // RTC engine unset.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        open();
        assertEquals("未检测到摄像头，请插入摄像头或拔出后重新插入。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.ll_tishi.getVisibility());
        assertNull(VideoManager.getInstance().getmRtcEngine());

        // Adding the camera afterwards and relinking hides the hint, creates the engine and opens
        // the login dialog.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        activity.btn_relink_camera.performClick();
        idle();
        assertEquals(View.GONE, activity.ll_tishi.getVisibility());
        assertNotNull(VideoManager.getInstance().getmRtcEngine());
        assertTrue(ShadowDialog.getLatestDialog() instanceof VideoChatLoginDialog);
    }

    @Test
    public void aPrivateLessonRunsFromScanToEnd() throws Exception {
        JSONObject teacher = api.addUser("王老师", "13900000000", "http://media.test/teacher.jpg");
        JSONObject student = api.addUser("学生", "13800000000", null);
        // The order runs 30 minutes from now, and the countdown assertion below depends on this
        // window.
        long end = System.currentTimeMillis() + 30 * 60 * 1000;
        String order = api.addOrder(teacher, student.getString("token"), System.currentTimeMillis(), end);
        grantAndAddCamera();
        open();

        RtcEngine engine = VideoManager.getInstance().getmRtcEngine();
        // Before any peer joins, the local preview (uid 0) fills the big container.
        assertEquals(Integer.valueOf(0), tagIn(activity.bigContainer));
        assertEquals(0, engine.getLocalCanvas().uid);
        final Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        // The dialog fetches its QR code in the background, so the test waits until a code has
        // been recorded.
        waitFor("the dialog's QR code", () -> api.latestQrCode() != null);

        // Simulates the student scanning that code. The JSON payload names the order that the
        // activity then joins.
        api.scan(api.latestQrCode(), student.getString("token"), 4, "{\"pLessonOrderNum\":\"" + order + "\"}");
        waitFor("the lesson", () -> activity.rl_controller_pan.getVisibility() == View.VISIBLE);
        assertFalse(login.isShowing());
        assertEquals("王老师", activity.tv_name.getText().toString());
        // The order number becomes the channel name, and the student's id becomes the uid the
        // engine joins with.
        assertEquals(order, engine.getChannel());
        assertEquals(student.getLongValue("id"), engine.getUid());
        waitFor("the room log", () -> roomLogs(api, 1, order).size() == 1);

        // After one more second of looper time, about 30:00 minus setup time remains. That is 0
        // hours 29 minutes and some seconds in the 50s, so the pattern allows any last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.tv_end_time.getText().toString(), activity.tv_end_time.getText().toString().matches("距离课程结束时间： 0小时29分钟5\\d"));
        // After two minutes of looper time, a heartbeat request carrying the order number must
        // have arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor("the heartbeat", () -> !api.requests("/private/lesson/room/heart/beat/creat").isEmpty());
        assertEquals(order, api.requests("/private/lesson/room/heart/beat/creat").get(0).query.get("orderNum"));

        // The negative button of the confirmation keeps the lesson running. The back press then
        // shows the same confirmation, and its positive button finishes the activity.
        activity.onEndLesson(null);
        latestAlert("你确认要结束课程？").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestAlert("你确认要结束课程？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Destroying the screen leaves the channel and sends the room log with operate 2.
        controller.pause().stop().destroy();
        assertNull(engine.getChannel());
        waitFor("the leaving log", () -> roomLogs(api, 2, order).size() == 1);
    }

    @Test
    public void thePeerTakesTheBigViewAndTheControlsWork() {
        grantAndAddCamera();
        open();
        RtcEngine engine = VideoManager.getInstance().getmRtcEngine();
        // The engine keeps the activity's event handler, so the test can fire peer events directly
        // on it.
        IRtcEngineEventHandler peer = engine.getEventHandler();
        Context context = activity;

        // A first remote frame from uid 7 has several effects: the peer moves into the big view,
        // the local view moves into the small one, the title hides and the small-window toggle is
        // enabled.
        peer.onFirstRemoteVideoDecoded(7, 640, 360, 0);
        assertEquals(Integer.valueOf(7), tagIn(activity.bigContainer));
        assertEquals(Integer.valueOf(0), tagIn(activity.smallContainer));
        assertEquals(View.GONE, activity.ly_title_all_view.getVisibility());
        assertTrue(activity.iv_show_small_windows.isEnabled());

        // A local frame turned by 90 degrees is portrait: the small window turns with it.
        peer.onVideoSizeChanged(0, 640, 360, 90);
        // The small window must now be 180 dp wide by 320 dp high.
        RelativeLayout.LayoutParams small = (RelativeLayout.LayoutParams) activity.smallContainer.getLayoutParams();
        assertEquals(DensityUtil.dip2px(context, 180), small.width);
        assertEquals(DensityUtil.dip2px(context, 320), small.height);

        // The toggle hides the small window and marks itself selected. A second click brings the
        // window back.
        activity.onClickShowMinWindows(activity.iv_show_small_windows);
        assertEquals(View.GONE, activity.smallContainer.getVisibility());
        assertTrue(activity.iv_show_small_windows.isSelected());
        activity.onClickShowMinWindows(activity.iv_show_small_windows);
        assertEquals(View.VISIBLE, activity.smallContainer.getVisibility());

        View mute = activity.findViewById(R.id.iv_mute);
        mute.performClick();
        assertTrue(engine.isLocalAudioMuted());
        mute.performClick();
        assertFalse(engine.isLocalAudioMuted());

        // Clicking the small window swaps the views back, and the peer's uid 7 is now rendered in
        // a SurfaceView there.
        activity.smallContainer.performClick();
        assertEquals(Integer.valueOf(0), tagIn(activity.bigContainer));
        assertEquals(Integer.valueOf(7), tagIn(activity.smallContainer));
        assertTrue(activity.smallContainer.getChildAt(0) instanceof SurfaceView);

        // Uplink and downlink qualities of 4 and 5 show the weak-network warning, and 1 and 2 hide
        // it again.
        peer.onNetworkQuality(0, 4, 5);
        assertEquals(View.VISIBLE, activity.tv_tixing_hint.getVisibility());
        assertEquals("当前网络质量不佳", activity.tv_tixing_hint.getText().toString());
        peer.onNetworkQuality(0, 1, 2);
        assertEquals(View.GONE, activity.tv_tixing_hint.getVisibility());

        // When the peer goes offline, the local view returns to the big container, the small
        // window hides and its toggle is disabled.
        peer.onUserOffline(7, 0);
        assertEquals("对方已离开房间", activity.tv_tixing_hint.getText().toString());
        assertEquals(View.VISIBLE, activity.tv_tixing_hint.getVisibility());
        assertEquals(Integer.valueOf(0), tagIn(activity.bigContainer));
        assertEquals(View.GONE, activity.smallContainer.getVisibility());
        assertFalse(activity.iv_show_small_windows.isEnabled());
        // A mute that comes after the peer left finds no view to hide.
        VideoManager.getInstance().onRemoteUserVideoMuted(activity.smallContainer, 7, true);
    }

    @Test
    public void backInTheLoginDialogEndsAfterConfirming() throws Exception {
        grantAndAddCamera();
        open();
        Dialog login = ShadowDialog.getLatestDialog();
        // Waits until the dialog has polled the login check at least once, so the later count
        // proves that polling stopped rather than never started.
        waitFor("the first check", () -> checksOf(api.latestQrCode()) > 0);
        login.onBackPressed();
        latestAlert("你确认要结束课程？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(login.isShowing());
        assertTrue(activity.isFinishing());
        // Counted after the dialog closed. After settle(5500) the count must be unchanged.
        int checks = checksOf(api.latestQrCode());
        settle(5500);
        assertEquals("polling ended with the dialog", checks, checksOf(api.latestQrCode()));
    }

    /** Dialogs of earlier tests may still poll the stand-in, each with its own code. */
    private int checksOf(String qrcode) {
        int checks = 0;
        for (ApiStandIn.Request check : api.requests("/qrlogin/login/check"))
            if (check.query.get("qrcode").equals(qrcode))
                checks++;
        return checks;
    }
}
