/*
 * Drives ActivityVideoPlayer under Robolectric and checks its player screen: playback of the
 * intent's url or a fallback sample, live mode, the control panel, seeking and remote keys, the
 * speed menu, mirroring, the follow-me camera, playback errors and closing. ShadowMediaPlayer
 * stands in for real media, and time moves only when a test idles the main looper, which runs
 * delayed posts such as the player start. Each test first calls open or openUrl, which fill the
 * activity, player and controller fields that the assertions then read.
 */
package net.zennoria.tv.playerview;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import net.zennoria.tv.R;
import net.zennoria.tv.activity.ActivityVideoPlayer;
import net.zennoria.tv.camera.Camera2VideoFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityVideoPlayerTest {
    private static final String URL = "http://media.test/lesson.mp4";

    /**
     * Set by each open call and replaced by the next one, so after a second open it points at the
     * newest screen.
     */
    private ActivityVideoPlayer activity;
    private PlayerView player;
    private PlayerController controller;

    @Before
    public void setUp() {
        // Host setting: the media Robolectric's MediaPlayer plays, 10 s long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every message falling
        // due in that span, so posts delayed up to then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so the views exist when
        // findViewById runs.
        activity = Robolectric.buildActivity(ActivityVideoPlayer.class, intent).setup().get();
        player = activity.findViewById(R.id.playerView);
        controller = player.controller;
        // The player starts 200 ms after the url is set.
        idleFor(300);
    }

    private void openUrl() {
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class).putExtra("url", URL));
        // Every test that calls this starts from a playing player, so a failed start shows here
        // and not as a later mismatch.
        assertTrue(player.isPlaying());
    }

    private static void click(View view) {
        // performClick returns true only when a click listener is set, so this fails if a control
        // has lost its handler; the idle then runs whatever the handler posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheUrlShowsItsProgressAndLoops() throws Exception {
        openUrl();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The length comes from the 10000 ms MediaInfo registered in setUp.
        assertEquals(10000, player.getDuration());
        idleFor(3000);
        // Playback began 100 ms into open's 300 ms idle, so 3000 ms more puts it at about 3.1 s,
        // shown as whole seconds over the length in mm:ss.
        waitFor("the progress label", () -> "00:00:03/00:00:10".equals(controller.tv_progress.getText().toString()));

        // 8000 ms more takes playback to about 11.1 s, past the 10 s end, so a looping player is
        // back near 1.1 s, under the 2000 ms bound.
        idleFor(8000);
        assertTrue(player.isPlaying());
        assertTrue("looped to " + player.getProgress(), player.getProgress() < 2000);
    }

    @Test
    public void withoutAUrlTheSamplePlays() {
        // With no url extra the activity falls back to this sample address; registering it with 4
        // s of media lets the shadow player prepare it, and the 4000 ms duration proves that
        // source was picked.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/sample/v.f30.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class));
        assertTrue(player.isPlaying());
        assertEquals(4000, player.getDuration());
    }

    @Test
    public void liveModeHidesPlayAndStopAndCountsFromTheBegin() throws Exception {
        // 3725000 ms is 1 h 2 min 5 s, so the label starts at 01:02:05; the pattern accepts
        // seconds 05 to 09 for time that passes before the label is read.
        open(new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class).putExtra("url", URL)
                .putExtra("isLive", true).putExtra("liveBeginTime", System.currentTimeMillis() - 3725000));
        assertEquals(View.GONE, controller.btn_play.getVisibility());
        assertEquals(View.GONE, controller.btn_stop.getVisibility());
        waitFor("the live label", () -> controller.tv_progress.getText().toString().matches("已直播 01:02:0[5-9]"));
    }

    @Test
    public void stopPlaySeekAndTheFirstKey() throws Exception {
        openUrl();
        click(controller.btn_stop);
        assertFalse(player.isPlaying());
        assertEquals(View.VISIBLE, controller.rl_controller.getVisibility());
        assertEquals(View.VISIBLE, controller.btn_play.getVisibility());
        click(controller.btn_play);
        assertTrue(player.isPlaying());

        SeekBar seekbar = controller.seekbar;
        // The test plays the drag itself, calling the bar's own listener around setProgress as a
        // touch would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekbar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekbar);
        // With the max at 10000 the bar's units match the 10 s length, so 6000 should land at 6000
        // ms of playback, within 200 ms.
        seekbar.setMax(10000);
        seekbar.setProgress(6000);
        drag.onStopTrackingTouch(seekbar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6000, player.getProgress(), 200);

        // A twentieth of 10000 is 500, so from 6000 the bar should reach at least 6500.
        seekbar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        seekbar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();
        // The key moves the bar a twentieth of the length and the player follows it.
        assertTrue(seekbar.getProgress() >= 6500);
        assertEquals(seekbar.getProgress(), player.getProgress(), 200);

        // After 10 s the panel hides itself; the next remote key only brings it back.
        idleFor(10000);
        assertEquals(View.GONE, controller.rl_controller.getVisibility());
        // The first key returns true because it was spent showing the panel; the same key with the
        // panel up returns false, not consumed by the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertEquals(View.VISIBLE, controller.rl_controller.getVisibility());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
    }

    private static Intent urlIntent(String url) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityVideoPlayer.class).putExtra("url", url);
    }

    @Test
    public void aSpeedPickedBeforeThePlayerStartsIsNoCrash() {
        // No idle follows setup, so the 200 ms delayed start has not run when the speed is picked;
        // the pick must still change the button's drawable.
        PlayerView early = Robolectric.buildActivity(ActivityVideoPlayer.class, urlIntent(URL)).setup().get().findViewById(R.id.playerView);
        click(early.controller.btn_speed);
        click(early.m_speedoptions.m_speed_0_5);
        assertEquals(R.drawable.btn_speed_style_0_5, shadowOf(early.controller.btn_speed.getBackground()).getCreatedFromResId());
    }

    @Test
    public void closingTheScreenEndsTheProgressTimer() {
        ActivityController<ActivityVideoPlayer> screen = Robolectric.buildActivity(ActivityVideoPlayer.class, urlIntent(URL)).setup();
        PlayerController controls = ((PlayerView) screen.get().findViewById(R.id.playerView)).controller;
        screen.pause().stop().destroy();
        try {
            // A cancelled java.util.Timer throws IllegalStateException from schedule, so reaching
            // the catch means destroy cancelled the controller's timer.
            controls.mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the progress timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void speedMenuSetsThePlayerSpeed() throws Exception {
        openUrl();
        PlayerSpeedView menu = player.m_speedoptions;
        click(controller.btn_speed);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(menu.m_speed_0_5);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The player is a private field of EVideoView, so reflection reads it to check the speed
        // it was given.
        Field field = EVideoView.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        assertEquals(0.5f, ((IjkMediaPlayer) field.get(player.videoView)).getSpeed(), 0.001f);
        assertEquals(R.drawable.btn_speed_style_0_5, shadowOf(controller.btn_speed.getBackground()).getCreatedFromResId());

        // Focus leaving the menu's first button closes it.
        menu.onFocusChange(menu.m_speed_1_0, false);
        click(controller.btn_speed);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.onFocusChange(menu.m_speed_1_0, false);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void mirrorFlipsVideoAndCameraAgainstEachOther() {
        openUrl();
        // A rotationY of 180 draws a view mirrored left to right.
        assertEquals(180f, player.rl_small_video_view.getRotationY(), 0);
        click(controller.btn_image);
        assertEquals(180f, player.videoView.getRotationY(), 0);
        assertEquals(0f, player.rl_small_video_view.getRotationY(), 0);
        assertEquals(0f, player.rl_big_camera_view.getRotationY(), 0);
        click(controller.btn_image);
        assertEquals(0f, player.videoView.getRotationY(), 0);
        assertEquals(180f, player.rl_big_camera_view.getRotationY(), 0);
    }

    @Test
    public void followMeOpensTheCameraSmallThenBig() throws Exception {
        // The camera is registered for both the old Camera API and camera2's CameraManager, with
        // the permission granted, so either query finds device 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        openUrl();

        click(controller.btn_follow_me);
        assertEquals(View.VISIBLE, player.rl_small_video_view.getVisibility());
        assertEquals(View.GONE, player.rl_big_camera_view.getVisibility());
        Camera2VideoFragment small = (Camera2VideoFragment) activity.getFragmentManager().findFragmentById(R.id.rl_c_camera_view);
        TextureView preview = (TextureView) small.getView();
        // No surface becomes available by itself here, so the test hands the TextureView one and
        // fires the available callback before awaiting the fragment's preview session.
        SurfaceTexture texture = new SurfaceTexture(false);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 320, 180);
        waitFor("the camera preview", () -> small.getPreviewSession() != null);

        click(player.btn_small_chang_view);
        assertEquals(View.GONE, player.rl_small_video_view.getVisibility());
        assertEquals(View.VISIBLE, player.rl_big_camera_view.getVisibility());
        assertNotNull(activity.getFragmentManager().findFragmentById(R.id.rl_big_camera_view));
        // After the swap the video sits in the small slot, taking its top and right margins.
        RelativeLayout.LayoutParams video = (RelativeLayout.LayoutParams) player.rl_video_view.getLayoutParams();
        RelativeLayout.LayoutParams slot = (RelativeLayout.LayoutParams) player.rl_small_video_view.getLayoutParams();
        assertEquals(slot.topMargin, video.topMargin);
        assertEquals(slot.rightMargin, video.rightMargin);

        click(player.btn_big_chang_view);
        assertEquals(View.VISIBLE, player.rl_small_video_view.getVisibility());
        assertEquals(View.GONE, player.rl_big_camera_view.getVisibility());
        click(controller.btn_follow_me);
        assertFalse(player.isOpenCamera());
    }

    @Test
    public void followMeWithoutACameraOnlyTellsSo() {
        openUrl();
        click(controller.btn_follow_me);
        assertEquals("没有找到摄像头，请插入摄像头 或者 请重新插入摄像头！", ShadowToast.getTextOfLatestToast());
        assertFalse(player.isOpenCamera());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.rl_c_camera_view));
    }

    @Test
    public void aPlayerErrorShowsTheLinkFailed() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // Registering the url again replaces setUp's info with media failing 2000 ms into
        // playback; 2500 ms from about 100 ms passes that point.
        broken.scheduleErrorAtOffset(2000, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), broken);
        openUrl();
        idleFor(2500);
        assertEquals("链接失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, controller.btn_play.getVisibility());

        // A source the player cannot take fails the same way.
        ShadowToast.reset();
        // addException makes the shadow player's setDataSource throw this IOException for that
        // address.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.test/gone.mp4"), new IOException("gone"));
        open(urlIntent("http://media.test/gone.mp4"));
        assertEquals("链接失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitAndBackCloseOnlyOnOk() {
        openUrl();
        click(activity.findViewById(R.id.btn_another));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("你确认要退出？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("你确认要退出？", shadowOf(dialog).getMessage().toString());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopBroadcastAndClosePlayerClose() {
        openUrl();
        activity.sendBroadcast(new Intent("ACTION_STOP_PLAYER"));
        // Idling delivers the broadcast to the screen's receiver for this action.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        openUrl();
        // The second openUrl replaced the activity field, so this checks that the static
        // closePlayer call finishes the screen just opened.
        ActivityVideoPlayer.closePlayer();
        assertTrue(activity.isFinishing());
    }
}
