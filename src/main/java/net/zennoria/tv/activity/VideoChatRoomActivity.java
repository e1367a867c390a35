/*
 * Full-screen one-to-one video lesson room. After the camera permission check, a camera must be
 * present; then the shared VideoManager engine is set up with a local preview in the big container
 * and a login dialog opens. A successful login joins the channel named by the order number and
 * logs entry. It also starts a one-second countdown and a two-minute heartbeat, both of which stop
 * once isDestroy is set. RTC callbacks are posted to the UI thread, where they move the local and
 * remote streams between the big and small containers. Leaving the foreground finishes the
 * activity, and onDestroy leaves the channel and logs the exit.
 */
package net.zennoria.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.agora.rtc.IRtcEngineEventHandler;

import net.zennoria.tv.Data.MyAccount;
import net.zennoria.tv.R;
import net.zennoria.tv.dialog.VideoChatLoginDialog;
import net.zennoria.tv.net.BaseResult;
import net.zennoria.tv.net.HttpUtils;
import net.zennoria.tv.net.IHttpCallback;
import net.zennoria.tv.net.data.LessonSmallAddRoomParam;
import net.zennoria.tv.net.data.PrivateLessonOrder;
import net.zennoria.tv.net.data.UserAccount;
import net.zennoria.tv.util.DateUtil;
import net.zennoria.tv.util.DensityUtil;
import net.zennoria.tv.util.VideoManager;
import net.zennoria.tv.view.EToast;
import net.zennoria.tv.view.MyDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_lesson_small_room)
public class VideoChatRoomActivity extends CameraBaseActivity {

    /**
     * Uid used for the local stream when placing or finding it in a container; it stays 0 here.
     */
    private int mLocalUid = 0;
    /**
     * Set from the first decoded remote frame; until then the remote stream is in no container, so
     * swaps leave it alone.
     */
    private int mRemoteUid;
    /**
     * Remote frame size after rotation, kept by onVideoSizeChanged and used for small-window
     * sizing and remote render orientation.
     */
    private int mRemoteWidth = 0;
    private int mRemoteHeight = 0;
    /**
     * Local frame size after rotation, used to shape the small window when the local stream is in
     * it.
     */
    private int mLocalVideoWidth = 0;
    private int mLocalVideoHeight = 0;
    /**
     * Start at -1 so the first local quality report always differs and updates the hint.
     */
    private int mLocalTxQuality = -1;
    private int mLocalRxQuality = -1;

    /**
     * Order number sent with the room logs; replaced in joinRoom, so an exit logged without a join
     * carries this initial value.
     */
    private String roomId = "00";

    /**
     * Gates onClickShowMinWindows: the small window can only be toggled while a remote stream is
     * shown.
     */
    private boolean mIsRemoteVideoOnline = false;
    /**
     * Combined with the remote frame shape to pick the last argument of setupRemoteVideo for the
     * big container.
     */
    private boolean mIsPortrait = false;

    @ViewInject(R.id.big_video_view_container)
    FrameLayout bigContainer;

    @ViewInject(R.id.small_video_view_container)
    FrameLayout smallContainer;

    @ViewInject(R.id.btn_relink_camera)
    ImageButton btn_relink_camera;

    @ViewInject(R.id.activity_video_chat_view)
    RelativeLayout activity_video_chat_view;

    @ViewInject(R.id.ly_title_all_view)
    LinearLayout ly_title_all_view;

    @ViewInject(R.id.rl_all_view)
    RelativeLayout rl_all_view;

    @ViewInject(R.id.ll_tishi)
    LinearLayout ll_tishi;

    @ViewInject(R.id.tv_tixing_hint)
    TextView tv_tixing_hint;

    @ViewInject(R.id.iv_show_small_windows)
    ImageButton iv_show_small_windows;

    @ViewInject(R.id.rl_small)
    RelativeLayout rl_small;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.tv_end_time)
    TextView tv_end_time;

    @ViewInject(R.id.rl_controller_pan)
    RelativeLayout rl_controller_pan;

    @ViewInject(R.id.iv_header)
    SimpleDraweeView iv_header;

    private PrivateLessonOrder mPrivateLessonOrder;//视频参数

    private VideoManager videoManager;

    private UserAccount userInfo;

    /**
     * Milliseconds left until the booked end time, counted down once a second by liveLessonTime.
     */
    private Long totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initView();
        openCamera();


    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of closing at once, because finishing ends the
        // lesson.
        MyDialog.addDialog(this, "你确认要结束课程？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        btn_relink_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry after a camera is plugged in; each call with a camera present opens a new
                // login dialog.
                openCamera();
            }
        });
    }

    private void openCamera() {
        checkCameraPermission(new OnPermissonsCallback() {
            @Override
            public void onResult() {
                // No camera: the hint layout stays visible with the relink button, and no engine
                // or login is started.
                if (Camera.getNumberOfCameras() == 0) {
                    EToast.show(mContext, "未检测到摄像头，请插入摄像头或拔出后重新插入。");
                    ll_tishi.setVisibility(View.VISIBLE);
                } else {
                    ll_tishi.setVisibility(View.GONE);
                    initAgoraEngineAndJoinChannel();

                    onClickStartLesson();
                }
            }
        });
    }

    private void initAgoraEngineAndJoinChannel() {
        // The engine is created only once, so a repeated openCamera reuses it and only resets the
        // stream mode and preview.
        if (videoManager == null) {
            videoManager = VideoManager.getInstance();
            videoManager.initializeAgoraEngine(mContext, mRtcEventHandler);
            videoManager.setupVideoProfile();
        }
        videoManager.setDualStreamMode(true);
        // The local preview fills the big container until a remote stream arrives; the channel
        // itself is joined later, by joinRoom after login.
        setupLocalVideoView(true, mLocalUid);
        videoManager.startPreview();
    }

    private void joinRoom() {
        // The channel name is the order number and the uid is the account id cast to int.
        videoManager.joinChannel(mPrivateLessonOrder.orderNum, (int) MyAccount.getAccount().id);
        // The room logs name the same order.
        roomId = mPrivateLessonOrder.orderNum;

        //添加业务日志
        roomTypeAdd(1);

    }

    private void exitRoom() {
        // Without a camera the engine was never created, so nothing is left and no exit log is
        // sent.
        if (videoManager == null) return;
        videoManager.leaveChannel();

        //添加业务日志
        roomTypeAdd(2);
    }

    /**
     * 显示最小化的远程视频窗口
     *
     * @param view
     */
    public void onClickShowMinWindows(View view) {
        if (!mIsRemoteVideoOnline) {
            return;
        }

        // A selected toggle button marks the small window as hidden; the setup methods read it so
        // the window stays hidden after swaps.
        if (smallContainer.getVisibility() == View.GONE) {
            smallContainer.setVisibility(View.VISIBLE);
            rl_small.setVisibility(View.VISIBLE);
            videoManager.setShowVideoView(smallContainer, View.VISIBLE);
            iv_show_small_windows.setSelected(false);
        } else {
            smallContainer.setVisibility(View.GONE);
            rl_small.setVisibility(View.GONE);
            videoManager.setShowVideoView(smallContainer, View.GONE);
            iv_show_small_windows.setSelected(true);
        }
    }

    //设置横竖屏展示
    private void minVideoWindows(int width, int height) {
        // A zero height means the frame size is not yet known, so the window keeps its current
        // size.
        if (height == 0) return;
        int windowHeight = 0;
        int windowWidth = 0;
        // A portrait frame gets a 180x320 dp window, any other frame 320x180 dp; for example a
        // 480x640 frame is portrait and gets 180 dp wide, 320 dp tall.
        if (width < height) {
            windowHeight = DensityUtil.dip2px(this, 320);
            windowWidth = DensityUtil.dip2px(this, 180);
        } else {
            windowWidth = DensityUtil.dip2px(this, 320);
            windowHeight = DensityUtil.dip2px(this, 180);
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) smallContainer.getLayoutParams();
        // Skips the relayout when the size is already right, which happens on most size callbacks.
        if (layoutParams.height == windowHeight && layoutParams.width == windowWidth) {
            return;
        }
        layoutParams.width = windowWidth;
        layoutParams.height = windowHeight;
        smallContainer.setLayoutParams(layoutParams);

        // The frame around the small video is kept the same size as the container.
        RelativeLayout.LayoutParams smallFrameParams = (RelativeLayout.LayoutParams) rl_small.getLayoutParams();
        smallFrameParams.height = windowHeight;
        smallFrameParams.width = windowWidth;
        rl_small.setLayoutParams(smallFrameParams);
    }

    /**
     * 话筒开关
     *
     * @param view
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
        } else {
            iv.setSelected(true);
        }
        // 通道开关
        videoManager.setLocalAudioStreamType(iv.isSelected());
    }

    /**
     * 登陆房间
     */
    public void onClickStartLesson() {

        new VideoChatLoginDialog(mContext, new VideoChatLoginDialog.OnLoginCallback() {
            @Override
            public void onSuccess(PrivateLessonOrder privateLessonOrder) {
                mPrivateLessonOrder = privateLessonOrder;
                rl_controller_pan.setVisibility(View.VISIBLE);

                tv_name.setText(mPrivateLessonOrder.userAccount.name);
                iv_header.setImageURI(mPrivateLessonOrder.userAccount.headerPhoto);

                // Remaining time in ms; a lesson ending 30 minutes from now starts at 1,800,000.
                totalTime = (mPrivateLessonOrder.bookEndTime - System.currentTimeMillis());

                // Join, countdown and heartbeat start only after login, since they all need the
                // order.
                joinRoom();

                liveLessonTime();

                scheduleHeartbeat();
            }

            @Override
            public void onExit(VideoChatLoginDialog dialog) {
                // Leaving the login dialog needs confirmation, then closes both the dialog and the
                // activity.
                MyDialog.addDialog(VideoChatRoomActivity.this, "你确认要结束课程？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        finish();
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }


    public void onEndLesson(View view) {

        MyDialog.addDialog(this, "你确认要结束课程？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 点击View 切换
     */
    private void setupLocalVideoView(boolean isBig, int mLocalUid) {
        // Whichever container the stream will be drawn into.
        FrameLayout container = null;
        boolean bringToFront = false;
        if (isBig) {
            // Clears the big container first so only one stream is drawn in it.
            if (bigContainer.getChildCount() > 0) {
                bigContainer.removeAllViews();
            }
            container = bigContainer;
            bringToFront = false;
        } else {
            // The small window is shown before the stream is placed, even if the toggle then hides
            // it below.
            this.smallContainer.setVisibility(View.VISIBLE);
            rl_small.setVisibility(View.VISIBLE);

            if (this.smallContainer.getChildCount() > 0) {
                this.smallContainer.removeAllViews();
            }
            container = this.smallContainer;
            minVideoWindows(mLocalVideoWidth, mLocalVideoHeight);
            // The small stream is drawn on top so it overlays the big one.
            bringToFront = true;
        }
        videoManager.setupLocalVideo(container, bringToFront, mLocalUid);

        // Only the small window obeys the hide toggle; the big container is always visible.
        if (!isBig && true == iv_show_small_windows.isSelected()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击View 切换
     */
    private void setupRemoteVideoView(boolean isBig, int mRemoteUid) {
        FrameLayout container = null;
        if (isBig) {
            if (bigContainer.getChildCount() > 0) {
                bigContainer.removeAllViews();
            }
            container = bigContainer;

            if (mIsPortrait) {
                // A portrait activity with a frame no wider than tall, or a landscape one with a
                // wider frame, passes 1; a mismatch passes 2.
                if (mRemoteWidth <= mRemoteHeight) {
                    videoManager.setupRemoteVideo(container, mRemoteUid, false, 1);
                } else {
                    videoManager.setupRemoteVideo(container, mRemoteUid, false, 2);
                }
            } else {
                if (mRemoteWidth <= mRemoteHeight) {
                    videoManager.setupRemoteVideo(container, mRemoteUid, false, 2);
                } else {
                    videoManager.setupRemoteVideo(container, mRemoteUid, false, 1);
                }
            }
        } else {
            if (this.smallContainer.getChildCount() > 0) {
                this.smallContainer.removeAllViews();
            }
            container = this.smallContainer;
            minVideoWindows(mRemoteWidth, mRemoteHeight);
            // The small window always uses the second argument true and mode 1, whatever the frame
            // shape.
            videoManager.setupRemoteVideo(container, mRemoteUid, true, 1);
        }

        if (!isBig && true == iv_show_small_windows.isSelected()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void onFrameLayoutClicked(View view) {
        // 1 means the small container holds the stream, 2 the big one, 0 neither; a stream at 0 is
        // not moved.
        int localContainerIndex = 0;
        int remoteContainerIndex = 0;
        // Both lookups run before any setup, because the setup methods clear containers and would
        // change the later lookups.
        if (videoManager.isUidInContainer(smallContainer, mLocalUid)) {
            localContainerIndex = 1;
        } else if (videoManager.isUidInContainer(bigContainer, mLocalUid)) {
            localContainerIndex = 2;
        }

        if (videoManager.isUidInContainer(smallContainer, mRemoteUid)) {
            remoteContainerIndex = 1;
        } else if (videoManager.isUidInContainer(bigContainer, mRemoteUid)) {
            remoteContainerIndex = 2;
        }

        // Each stream moves to the other container, so a tap swaps big and small.
        if (localContainerIndex == 1) {
            setupLocalVideoView(true, mLocalUid);
        } else if (localContainerIndex == 2) {
            setupLocalVideoView(false, mLocalUid);
        }

        if (remoteContainerIndex == 1) {
            setupRemoteVideoView(true, mRemoteUid);
        } else if (remoteContainerIndex == 2) {
            setupRemoteVideoView(false, mRemoteUid);
        }
    }

    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
            // Views are touched, so the engine callback posts its work to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mRemoteUid = uid;
                    mIsRemoteVideoOnline = true;
                    ly_title_all_view.setVisibility(View.GONE);
                    tv_tixing_hint.setVisibility(View.GONE);
                    iv_show_small_windows.setEnabled(true);
                    iv_show_small_windows.setSelected(false);
                    // Local moves to the small window before remote takes the big one, because
                    // each setup clears the container it fills.
                    setupLocalVideoView(false, mLocalUid);
                    setupRemoteVideoView(true, mRemoteUid);

                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Both containers are cleared, then the local stream alone returns to the big
                    // container and the small window is hidden.
                    smallContainer.removeAllViews();
                    bigContainer.removeAllViews();
                    mIsRemoteVideoOnline = false;
                    setupLocalVideoView(true, mLocalUid);
                    smallContainer.setVisibility(View.GONE);

                    rl_small.setVisibility(View.GONE);
                    ly_title_all_view.setVisibility(View.VISIBLE);
                    // Tells the user the other side has left the room; the toggle is disabled
                    // until a new remote frame arrives.
                    tv_tixing_hint.setText("对方已离开房间");
                    tv_tixing_hint.setVisibility(View.VISIBLE);
                    iv_show_small_windows.setEnabled(false);
                }
            });
        }

        @Override
        public void onVideoSizeChanged(final int uid, final int width, final int height, final int rotation) {
            super.onVideoSizeChanged(uid, width, height, rotation);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Uid 0 is the local stream.
                    if (uid == 0) {
                        // At 90 or 270 degrees width and height are swapped; a 640x480 frame
                        // rotated 90 is stored as 480 wide, 640 tall, so its small window becomes
                        // portrait.
                        if (rotation == 270 || rotation == 90) {
                            mLocalVideoHeight = width;
                            mLocalVideoWidth = height;
                        } else {
                            mLocalVideoWidth = width;
                            mLocalVideoHeight = height;
                        }
                        // The view is rebuilt only in the container already holding the stream, so
                        // the new size or orientation takes effect there.
                        if (videoManager.isUidInContainer(smallContainer, mLocalUid)) {
                            setupLocalVideoView(false, mLocalUid);
                        }
                    } else {
                        if (rotation == 270 || rotation == 90) {
                            mRemoteHeight = width;
                            mRemoteWidth = height;
                        } else {
                            mRemoteWidth = width;
                            mRemoteHeight = height;
                        }
                        if (videoManager.isUidInContainer(smallContainer, mRemoteUid)) {
                            setupRemoteVideoView(false, mRemoteUid);
                        } else if (videoManager.isUidInContainer(bigContainer, mRemoteUid)) {
                            setupRemoteVideoView(true, mRemoteUid);
                        }
                    }
                }
            });

            // Logged on the callback thread, before the posted update has run.
            Log.d("mylog", "onVideoSizeChanged uid " + uid + "  width " + width + " height " + height + "  rotation " + rotation);
        }

        @Override
        public void onNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
            // Only the local link's quality drives the hint.
            if (uid != 0) {
                return;
            }
            // Unchanged reports are dropped without posting to the UI thread; the stored values
            // are updated first so the next report compares against these.
            if (txQuality == mLocalTxQuality && rxQuality == mLocalRxQuality) {
                return;
            }
            mLocalRxQuality = rxQuality;
            mLocalTxQuality = txQuality;
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (uid == 0) {
                        // Levels 0 to 2 hide the poor-network hint and 3 to 6 show it; other
                        // values leave it unchanged.
                        switch (txQuality) {
                            case 0:
                            case 1:
                            case 2:
                                tv_tixing_hint.setVisibility(View.GONE);
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                tv_tixing_hint.setText("当前网络质量不佳");
                                tv_tixing_hint.setVisibility(View.VISIBLE);
                                break;
                        }
                        switch (rxQuality) {
                            case 0:
                            case 1:
                            case 2:
                                // A poor upload, shown above, stays shown.
                                if (txQuality < 3)
                                    tv_tixing_hint.setVisibility(View.GONE);
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                tv_tixing_hint.setText("当前网络质量不佳");
                                tv_tixing_hint.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }
            });
        }
    };

    /**
     * 添加业务日志
     */
    private void roomTypeAdd(int operate) {
        LessonSmallAddRoomParam param = new LessonSmallAddRoomParam();
        param.orderNum = roomId;
        param.operate = operate;//（1代表进房间，2代表出房间）

        // Fire and forget: all callbacks are empty, so a failed log is not retried or reported.
        HttpUtils.doPostContent(param, new IHttpCallback<BaseResult>() {
            @Override
            public void onNetSuccess(BaseResult result) {

            }

            @Override
            public void onNetFail(int resultCode, String Msg) {

            }

            @Override
            public void onNetResult() {

            }
        });
    }

    private boolean isDestroy = false;

    private void scheduleHeartbeat() {
        // The Handler uses the looper of the calling thread; each run reposts itself, giving a
        // request every 120 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked before sending, so the chain ends at the first tick after onDestroy.
                if (isDestroy) {
                    return;
                }

                submitHeart();

                Log.d("mylog", "submitHeart=====");

                scheduleHeartbeat();

            }
        }, 1000 * 120);
    }

    private void liveLessonTime() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isDestroy) {
                    return;
                }

                // Stops at zero (or never moves if the lesson was already over); reaching zero
                // freezes the display but nothing ends the lesson.
                if (totalTime > 0) {
                    totalTime -= 1000;
                }
                // With totalTime 5000 the first tick shows the countdown for 4000 ms.
                tv_end_time.setText("距离课程结束时间： " + DateUtil.toCountdown(totalTime));

                liveLessonTime();

            }
        }, 1000);
    }

    /**
     * 记录上课心跳包
     */
    private void submitHeart() {

        // The order number goes in the query string; responses are ignored.
        HttpUtils.doGet("/private/lesson/room/heart/beat/creat?orderNum=" + mPrivateLessonOrder.orderNum, null, new IHttpCallback<BaseResult>() {
            @Override
            public void onNetSuccess(BaseResult result) {

            }

            @Override
            public void onNetFail(int resultCode, String Msg) {

            }

            @Override
            public void onNetResult() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as switching to another app, closes the room, and onDestroy then leaves
        // the channel.
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Leaves the channel and sends the exit log (operate 2).
        exitRoom();


        // Pending countdown and heartbeat runnables see this flag and stop rescheduling.
        isDestroy = true;
    }

    /**
     * Closes the room on any broadcast it receives, whatever its action or extras.
     */
    public class RedDotReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }
}
