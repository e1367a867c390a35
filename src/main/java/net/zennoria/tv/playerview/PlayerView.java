/*
 * Hosts a video player plus an optional live camera preview, and places the video according to
 * which camera view is shown. The constructors inflate the layout and inject its views, then
 * setupView wires the controller, the speed options, the two camera-switch buttons and the player
 * listeners. The controller calls back through the IPlayerEvent methods to start, pause, seek,
 * mirror and open or close the camera, and the speed view calls back through selectOptionSpeed and
 * foucusOff. Camera mode is not kept in a field: it is read back from the visibility of the small
 * and big camera containers. setActivity must be called before any camera switch or video render,
 * because fragment transactions and UI-thread posts go through that activity.
 */
package net.zennoria.tv.playerview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.zennoria.tv.R;
import net.zennoria.tv.camera.Camera2VideoFragment;
import net.zennoria.tv.view.EToast;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerView extends LinearLayout implements IPlayerEvent, PlayerSpeedView.PlayerSpeedOptionCallback {

    @ViewInject(R.id.videoView)
    EVideoView videoView;

    @ViewInject(R.id.controller)
    PlayerController controller;

    @ViewInject(R.id.rl_video_view)
    RelativeLayout rl_video_view;

    @ViewInject(R.id.rl_small_video_view)
    RelativeLayout rl_small_video_view;

    @ViewInject(R.id.rl_big_camera_view)
    FrameLayout rl_big_camera_view;

    @ViewInject(R.id.btn_big_chang_view)
    Button btn_big_chang_view;

    @ViewInject(R.id.btn_small_chang_view)
    Button btn_small_chang_view;

    @ViewInject(R.id.rl_c_camera_view)
    FrameLayout rl_c_camera_view;

    @ViewInject(R.id.speed_options)
    PlayerSpeedView m_speedoptions;

    /**
     * Each camera fragment is created on first use, then only shown or hidden, never removed, so
     * each is added at most once.
     */
    Camera2VideoFragment smallCameraFragment = null;
    Camera2VideoFragment bigCameraFragment = null;

    /**
     * Stays null until setActivity is called; changeViewUI, closeCamera and the rendering-start
     * handler all dereference it.
     */
    private Activity mActivity;


    /**
     * Mirror flag toggled by onImage and reported by isImage; starts false, meaning the video
     * itself is not flipped.
     */
    private boolean mIsImage = false;


    public PlayerView(Context context) {
        super(context);
        init();
        setupView();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        setupView();
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupView();
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        setupView();
    }


    //直播模式
    boolean isLive = false;
    long liveBeginTime = 0;

    /**
     * Besides passing the mode to the controller, this mirrors both camera containers
     * horizontally, which is the same state onImage restores when mIsImage goes back to false.
     */
    public void setLiveMode(boolean isLive, long liveBeginTime) {
        this.isLive = isLive;
        this.liveBeginTime = liveBeginTime;
        controller.setLiveMode(isLive, liveBeginTime);

        rl_small_video_view.setRotationY(180);
        rl_big_camera_view.setRotationY(180);
    }

    private void init() {
        // The layout must be inflated into this view before injection, and injection must finish
        // before setupView touches the injected fields.
        inflate(getContext(), R.layout.view_video_player, this);
        x.view().inject(this);
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * @param val true:使用小视图展示
     */
    private void changeViewUI(boolean val) {
        // Small mode: hides the big container and its fragment, shows the small container with its
        // fragment, hides the button for returning to small mode, and lets the video fill the
        // view.
        if (val) {//使用小视图展示
            rl_big_camera_view.setVisibility(GONE);
            if (bigCameraFragment != null) {
                mActivity.getFragmentManager().beginTransaction().hide(bigCameraFragment).commit();
            }

            rl_small_video_view.setVisibility(VISIBLE);
            if (smallCameraFragment == null) {
                smallCameraFragment = Camera2VideoFragment.newInstance();
                smallCameraFragment.setId(1);
                // The small fragment goes into rl_c_camera_view and the big one into
                // rl_big_camera_view; the separate show transaction below also runs on reuse.
                mActivity.getFragmentManager().beginTransaction().add(R.id.rl_c_camera_view, smallCameraFragment).commit();
            }
            mActivity.getFragmentManager().beginTransaction().show(smallCameraFragment).commit();
            btn_big_chang_view.setVisibility(GONE);
            updateLayoutVideoView(false);
        } else {
            // Big mode: the inverse of the branch above, after which the video is shrunk into the
            // small container's slot by updateLayoutVideoView(true).
            rl_small_video_view.setVisibility(GONE);
            if (smallCameraFragment != null) {
                mActivity.getFragmentManager().beginTransaction().hide(smallCameraFragment).commit();
            }

            rl_big_camera_view.setVisibility(VISIBLE);
            if (bigCameraFragment == null) {
                bigCameraFragment = Camera2VideoFragment.newInstance();
                bigCameraFragment.setId(2);
                mActivity.getFragmentManager().beginTransaction().add(R.id.rl_big_camera_view, bigCameraFragment).commit();
            }
            mActivity.getFragmentManager().beginTransaction().show(bigCameraFragment).commit();
            btn_big_chang_view.setVisibility(VISIBLE);
            updateLayoutVideoView(true);
        }
    }


    /**
     * Both branches switch the layout and then show the same waiting toast.
     */
    private void changeVideo(boolean val) {
        if (val) {//使用小视图展示
            changeViewUI(val);

            EToast.show(getContext(), "正在为你切换摄像头，请稍后...");
        } else {
            changeViewUI(val);

            EToast.show(getContext(), "正在为你切换摄像头，请稍后...");
        }
    }


    private void setupView() {
        controller.setIPlayerEvent(this);
        m_speedoptions.setCallback(this);

        // 切换小窗口
        btn_small_chang_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each switch button first refuses to act when the device reports no camera.
                if (Camera.getNumberOfCameras() == 0) {
                    EToast.show(mActivity, "未检测到摄像头，请插入摄像头或拔出后重新插入。");
                    return;
                }


                // The small-window button moves the camera into the big container.
                changeVideo(false);


            }
        });


        btn_big_chang_view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Camera.getNumberOfCameras() == 0) {
                    EToast.show(mActivity, "未检测到摄像头，请插入摄像头或拔出后重新插入。");
                    return;
                }

                // The big-window button brings the camera back to the small container.
                changeVideo(true);
            }
        });


        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Completion restarts from the beginning, so playback loops.
                mp.seekTo(0);
                mp.start();
            }
        });
        // Without this listener a player error would only reach onCompletion and restart.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled.
                controller.setStoped();
                EToast.show(getContext(), "链接失败！");
                return true;
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final IMediaPlayer player, int what, int extra) {

                // Buffering start and end drive the controller's buffering and started states; the
                // first rendered frame also supplies the video size used for layout.
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:            // 视频卡顿
                        controller.setBuffering();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:            //卡顿结束
                        controller.setStarted();
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:        //准备完毕渲染UI
                        controller.setStarted();
                        Log.d("mylog", "============= onInfo what " + what + "  extra  he " + extra + player.getVideoHeight() + "  w " + player.getVideoWidth());
                        // Video size and layout are updated inside a UI-thread runnable posted
                        // through mActivity.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoWidth = player.getVideoWidth();
                                videoHeight = player.getVideoHeight();
                                // The current mode is read from the big container's visibility, so
                                // a relayout keeps whichever camera layout is showing.
                                updateLayoutVideoView(rl_big_camera_view.getVisibility() == VISIBLE);

                                Log.d("mylog", "============= onInfo what " + videoView.getWidth() + " " + videoView.getHeight());
                            }
                        });
                        break;
                    // Any of these codes arriving as info stops the controller and shows a
                    // connection-failure toast.
                    case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    case IMediaPlayer.MEDIA_ERROR_IO:
                    case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                    case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                        controller.setStoped();
                        EToast.show(getContext(), "链接失败！");
                        break;
                }

                // False is returned for every code, handled or not.
                return false;
            }
        });

    }

    public void setUrl(String url, String imgUrl) {
        videoView.setVideoURI(Uri.parse(url));
        controller.setCoverUrl(imgUrl);
        // Playback is started through the controller 200 ms after the URI is set rather than at
        // once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.startPlayer();
            }
        }, 200);

    }

    @Override
    public void onStart() {
        videoView.start();
        // If the player is not yet playing right after start, it is checked once more after 300
        // ms; if it still is not, the controller is left as it was.
        if (videoView.isPlaying()) {
            controller.setStarted();
            Log.d("mylog", "onStart isPlaying");
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (videoView.isPlaying()) {
                        controller.setStarted();
                        Log.d("mylog", "onStart isPlaying");
                    }
                }
            }, 300);
            Log.d("mylog", "onStart isPlaying not");
        }
    }

    @Override
    public void onStop() {
        videoView.pause();
    }

    @Override
    public void onPause() {
        videoView.pause();
    }

    @Override
    public void onImage() {
        // Video and camera containers are always flipped opposite to each other: mirrored video
        // means unflipped cameras, and the reverse.
        if (mIsImage) { //正像
            videoView.setRotationY(0);
            rl_big_camera_view.setRotationY(180);
            rl_small_video_view.setRotationY(180);
            mIsImage = false;
        } else {
            videoView.setRotationY(180);
            rl_big_camera_view.setRotationY(0);
            rl_small_video_view.setRotationY(0);
            mIsImage = true;
        }
    }

    @Override
    public void onSpeed() {
        // Toggles the speed options: shows them when not visible, hides them otherwise.
        m_speedoptions.show(m_speedoptions.getVisibility() != View.VISIBLE);
    }

    @Override
    public void onProgress(int progress) {
        videoView.seekTo(progress);
    }

    @Override
    public void openCamera() {
        // With no camera present, this shows a toast and also runs closeCamera so no stale camera
        // layout remains.
        if (Camera.getNumberOfCameras() == 0) {
            EToast.show(mActivity, "没有找到摄像头，请插入摄像头 或者 请重新插入摄像头！");
            closeCamera();
            return;
        }


        // Neither container visible opens the small camera; if either is already visible the
        // result is the big-camera layout.
        if (rl_small_video_view.getVisibility() == GONE && rl_big_camera_view.getVisibility() == GONE) {
            changeVideo(true);
        } else if (rl_small_video_view.getVisibility() == VISIBLE) {
            changeVideo(false);
        } else if (rl_big_camera_view.getVisibility() == VISIBLE) {
            changeVideo(false);
        }
    }

    @Override
    public void closeCamera() {
        rl_small_video_view.setVisibility(GONE);
        rl_big_camera_view.setVisibility(GONE);
        // Hide transactions are skipped once the activity is destroyed, so destory can run during
        // teardown.
        if (bigCameraFragment != null && !mActivity.isDestroyed()) {
            mActivity.getFragmentManager().beginTransaction().hide(bigCameraFragment).commit();
        }

        rl_small_video_view.setVisibility(GONE);
        if (smallCameraFragment != null && !mActivity.isDestroyed()) {
            mActivity.getFragmentManager().beginTransaction().hide(smallCameraFragment).commit();
        }
        btn_big_chang_view.setVisibility(GONE);
        updateLayoutVideoView(false);
    }

    /**
     * Filled on the first rendered frame. Until then both are 0, the ratio becomes NaN, the
     * comparison with screenRatio is false, and the video fills the whole view.
     */
    int videoWidth = 0;
    int videoHeight = 0;

    private void updateLayoutVideoView(boolean isBigCameraShow) {


        // 视频宽高比
        float videoRatio = videoWidth / (float) videoHeight;
        // 视图宽高比
        float screenRatio = getWidth() / (float) getHeight();

        // Big-camera branch: the video takes the small container's height and margins. For
        // example, h = 300 and a 1280x720 video (ratio 1.78) gives a width of 533.
        if (isBigCameraShow) {
            int h = rl_small_video_view.getHeight();
            RelativeLayout.LayoutParams smallLayoutParams = (RelativeLayout.LayoutParams) rl_small_video_view.getLayoutParams();
            RelativeLayout.LayoutParams videoLayoutParams = (RelativeLayout.LayoutParams) rl_video_view.getLayoutParams();
            videoLayoutParams.width = (int) (h * videoRatio);
            videoLayoutParams.height = h;
            videoLayoutParams.topMargin = smallLayoutParams.topMargin;
            videoLayoutParams.leftMargin = smallLayoutParams.leftMargin;
            videoLayoutParams.rightMargin = smallLayoutParams.rightMargin;
            videoLayoutParams.bottomMargin = smallLayoutParams.bottomMargin;

            rl_video_view.setLayoutParams(videoLayoutParams);
        } else {
            // Example: a 720x1280 video (ratio 0.5625) in a 1920x1080 view (ratio 1.78) gives
            // height 1080, width (int) 607.5 = 607, and left margin (1920 - 607) / 2 = 656, which
            // centers it.
            if (videoRatio < screenRatio) {
                // 视频较窄，适应高度，调整宽度
                int newHeight = getHeight();
                int newWidth = (int) (newHeight * videoRatio);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_video_view.getLayoutParams();
                layoutParams.width = newWidth;
                layoutParams.height = newHeight;
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = (getWidth() - newWidth) / 2;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;

                rl_video_view.setLayoutParams(layoutParams);
            } else {
                // 视频较宽，铺满整个视图
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_video_view.getLayoutParams();
                // Example: a 1280x720 video (1.78) in a 1920x1200 view (1.6) takes this branch and
                // is stretched to the full view size.
                layoutParams.width = getWidth();
                layoutParams.height = getHeight();
                layoutParams.topMargin = 0;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.bottomMargin = 0;

                rl_video_view.setLayoutParams(layoutParams);

            }
        }
    }


    @Override
    public boolean isOpenCamera() {
        // Either container being visible counts as an open camera.
        if (rl_small_video_view.getVisibility() == VISIBLE) {
            return true;
        }

        if (rl_big_camera_view.getVisibility() == VISIBLE) {
            return true;
        }
        return false;
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public long getProgress() {
        return videoView.getCurrentPosition();
    }

    @Override
    public boolean isImage() {
        return mIsImage;
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void selectOptionSpeed(Integer val) {
        // Hides the options after applying the chosen speed to the player and passing it to the
        // controller.
        controller.setSpeedOnFocus(true, val);
        m_speedoptions.setVisibility(View.INVISIBLE);
        videoView.setSpeed(val);
    }

    @Override
    public void foucusOff() {
        // Closing without a choice sends 0 to the controller and leaves the player speed
        // unchanged.
        controller.setSpeedOnFocus(true, 0);
        m_speedoptions.setVisibility(View.INVISIBLE);
    }

    public boolean onKey() {
        return controller.onKey();
    }


    /**
     * Teardown only closes the camera views; playback is not stopped here.
     */
    public void destory() {
        closeCamera();
    }
}
