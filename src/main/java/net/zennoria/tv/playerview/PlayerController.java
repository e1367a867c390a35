/*
 * Overlay of transport buttons, a seek bar and a time label that drives playback through an
 * IPlayerEvent and mirrors its state. Buttons change their own visibility and then call the event
 * object, and the host reports back through setStarted, setStoped and setBuffering. A Timer polls
 * the event every 500 ms on its own thread, feeding the seek bar and posting a message so the
 * Handler rewrites the time label. Live mode hides the play and stop buttons and shows the time
 * elapsed since a start timestamp instead of position and duration. The panel rl_controller is
 * hidden ten seconds after init and after each onKey reveal.
 */
package net.zennoria.tv.playerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.zennoria.tv.Data.DataDefine;
import net.zennoria.tv.R;
import net.zennoria.tv.image.ImageFetcher;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PlayerController extends LinearLayout {

    @ViewInject(R.id.btn_play_1)
    Button btn_play_1;

    @ViewInject(R.id.btn_play)
    Button btn_play;

    @ViewInject(R.id.btn_stop)
    Button btn_stop;

    @ViewInject(R.id.btn_follow_me)
    Button btn_follow_me;

    @ViewInject(R.id.btn_image)
    Button btn_image;

    @ViewInject(R.id.btn_speed)
    Button btn_speed;

    @ViewInject(R.id.btn_interval)
    Button btn_interval;

    @ViewInject(R.id.tv_progress)
    TextView tv_progress;

    @ViewInject(R.id.seekbar)
    SeekBar seekbar;

    @ViewInject(R.id.loadingProgressBar)
    ProgressBar loadingProgressBar;

    @ViewInject(R.id.coverView)
    ImageView coverView;

    @ViewInject(R.id.rl_controller)
    RelativeLayout rl_controller;

    /**
     * Polls progress after a 1 s delay and then every 500 ms. Each startSeekBar call replaces the
     * timer rather than adding another.
     */
    Timer mTimer;
    TimerTask mTimerTask;

    private IPlayerEvent mIPlayerEvent;

    /**
     * liveBeginTime is in epoch milliseconds, because it is subtracted from the current time to
     * show how long the live stream has run.
     */
    boolean isLive = false;
    long liveBeginTime = 0;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateDurationProgress();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Set by setStoped and cleared by startSeekBar. While it is true, the timer task skips its
     * work but keeps firing.
     */
    private boolean mIsSeekBarStop = false;

    /**
     * True while the bar is being dragged by touch or a left/right key is held, so polling does
     * not move the thumb during the gesture.
     */
    private boolean mIsSeekBarDrag = false;
    private Context mContext;

    public PlayerController(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public PlayerController(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext = context;
    }

    public PlayerController(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mContext = context;
    }

    public PlayerController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        mContext = context;
    }

    /**
     * Passing false only stores the flags and leaves the buttons as they are. Every later
     * visibility toggle that checks isLive leaves the play, stop and loading views alone in live
     * mode.
     */
    public void setLiveMode(boolean bLiveMode, long nLiveBeginTime) {
        isLive = bLiveMode;
        liveBeginTime = nLiveBeginTime;
        if (isLive) {
            loadingProgressBar.setVisibility(View.INVISIBLE); // 直播时没有加载条

            btn_play.setVisibility(View.GONE);
            btn_stop.setVisibility(View.GONE);

        }
    }

    public void setCoverUrl(String strCoverUrl) {
        // A null or empty URL leaves whatever cover the layout already shows.
        if (strCoverUrl == null || strCoverUrl.length() == 0) {
            return;
        }
        if (coverView == null) {
            return;
        }

        ImageFetcher.getInstance().setImageFromUrl(coverView, strCoverUrl);
    }

    /**
     * Inflation must come before inject so the annotated fields resolve to the inflated children.
     * Polling starts here, but the task does nothing until an IPlayerEvent is set.
     */
    private void init() {
        inflate(getContext(), R.layout.view_video_player_controller, this);
        x.view().inject(this);

        setupOnclick();
        startSeekBar();
        hideController();
    }

    public void setIPlayerEvent(IPlayerEvent iPlayerEvent) {
        this.mIPlayerEvent = iPlayerEvent;
    }

    /**
     * Focus moves to the speed button even when the speed is rejected. A speed matching none of
     * the six constants keeps the current background.
     */
    public void setSpeedOnFocus(Boolean _focus, Integer _speed) {
        btn_speed.requestFocus();
        if(_speed<=0){
            return;

        }
        if(_speed == DataDefine.cnPlayerSpeed_0_5){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_0_5));
        }else if(_speed == DataDefine.cnPlayerSpeed_0_6){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_0_6));
        }else if(_speed == DataDefine.cnPlayerSpeed_0_7){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_0_7));
        }else if(_speed == DataDefine.cnPlayerSpeed_0_8){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_0_8));
        }else if(_speed == DataDefine.cnPlayerSpeed_0_9){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_0_9));
        }else if(_speed == DataDefine.cnPlayerSpeed_1_0){
            btn_speed.setBackground(getContext().getResources().getDrawable(R.drawable.btn_speed_style_1_0));
        }
    }

    /**
     * Repeats the btn_play_1 sequence: for on-demand media it shows stop and the loading bar, then
     * it hides the panel and the big play button and calls onStart. Nothing changes if no event is
     * set.
     */
    public void startPlayer(){
        if (mIPlayerEvent != null) {
            if (!isLive) {
                btn_stop.setVisibility(View.VISIBLE);
                btn_play.setVisibility(View.GONE);

                loadingProgressBar.setVisibility(View.VISIBLE);
            }
            rl_controller.setVisibility(View.GONE);
            btn_play_1.setVisibility(View.GONE);
            mIPlayerEvent.onStart();
        }
    }


    private void setupOnclick() {
        btn_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayer();
            }
        });

        btn_stop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is shown so playback can be resumed. Progress polling is not paused
                // here; only setStoped does that.
                if (mIPlayerEvent != null) {
                    mIPlayerEvent.onPause();
                    if (!isLive) {
                        btn_stop.setVisibility(View.GONE);
                        btn_play.setVisibility(View.VISIBLE);
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                    rl_controller.setVisibility(View.VISIBLE);

                }
            }
        });

        btn_image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mIPlayerEvent != null) {
                    mIPlayerEvent.onImage();
                }
            }
        });

        btn_speed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mIPlayerEvent.onSpeed();
            }
        });

        btn_interval.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        btn_follow_me.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle is decided from the event's own camera state, so this view keeps no
                // camera flag.
                if ( mIPlayerEvent != null && !mIPlayerEvent.isOpenCamera() ) {

                    mIPlayerEvent.openCamera();

                }
                else if ( mIPlayerEvent != null && mIPlayerEvent.isOpenCamera()){

                    mIPlayerEvent.closeCamera();
                }

            }
        });

        loadingProgressBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the loading indicator stops playback through the event.
                if (mIPlayerEvent != null) {
                    mIPlayerEvent.onStop();
                }
            }
        });

        seekbar.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {

                if (i == KeyEvent.KEYCODE_DPAD_RIGHT || i == KeyEvent.KEYCODE_DPAD_LEFT) { // 按左右按钮的时候才相应
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) { // 按下的时候停止进度刷新
                        mIsSeekBarDrag = true;
                    }
                    else if (keyEvent.getAction() == KeyEvent.ACTION_UP) { // 滑动好了，松开按钮，设置当前视频的播放位置。
                        mIsSeekBarDrag = false;
                        // The seek is sent only while playing, so releasing the bar while paused
                        // does not move playback.
                        if (mIPlayerEvent != null && mIPlayerEvent.isPlaying()) {
                            // Progress is in the units of getDuration, since the timer sets the
                            // bar's max to that value.
                            mIPlayerEvent.onProgress(seekbar.getProgress());
                        }
                    }
                }
                // Returning false lets the seek bar still handle the key and move its thumb.
                return false;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mIsSeekBarDrag = true;
                Log.d("mylog", "onStartTrackingTouch ");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("mylog", "onStopTrackingTouch ");
                mIsSeekBarDrag = false;

                if (mIPlayerEvent != null && mIPlayerEvent.isPlaying()) {
                    mIPlayerEvent.onProgress(seekbar.getProgress());
                }
            }
        });


        btn_play_1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIPlayerEvent != null) {
                    if (!isLive) {
                        btn_stop.setVisibility(View.VISIBLE);
                        btn_play.setVisibility(View.GONE);

                        loadingProgressBar.setVisibility(View.VISIBLE);
                    }
                    rl_controller.setVisibility(View.GONE);
                    btn_play_1.setVisibility(View.GONE);
                    mIPlayerEvent.onStart();
                }

            }
        });

    }

    /**
     * Live mode leaves both the buttons and the polling untouched.
     */
    public void setStoped() {
        if (!isLive) {
            btn_stop.setVisibility(View.GONE);
            btn_play.setVisibility(View.VISIBLE);
            loadingProgressBar.setVisibility(View.GONE);
            stopSeekBar();
        }
    }

    /**
     * For on-demand media, polling resumes by rebuilding the timer. The panel is shown and the
     * cover removed in both modes.
     */
    public void setStarted() {
        if (!isLive) {
            btn_stop.setVisibility(View.VISIBLE);
            btn_play.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
            startSeekBar();

        }
        rl_controller.setVisibility(View.VISIBLE);
        coverView.setVisibility(View.GONE);
    }

    /**
     * Only shows the indicator; for on-demand media, setStarted or setStoped hides it again.
     */
    public void setBuffering() {
        loadingProgressBar.setVisibility(View.VISIBLE);
    }

    private void startSeekBar() {
        // 避免重复启动多个定时器，并恢复进度刷新
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so a new one is built every time.
            mTimer.cancel();
        }
        mIsSeekBarStop = false;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A dragged or stopped bar skips this tick only; the timer keeps firing.
                if (mIsSeekBarDrag || mIsSeekBarStop) {
                }
                else {
                    if (mIPlayerEvent != null) {
                        // The label refresh is posted before the duration check, so it runs even
                        // while the duration is still 0.
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);

                        // A zero duration leaves the bar untouched instead of giving it a max of
                        // 0.
                        if (mIPlayerEvent.getDuration() == 0) {
                            return;
                        }
                        // Values are cast to int, so the bar holds at most Integer.MAX_VALUE
                        // milliseconds, about 24.8 days.
                        seekbar.setMax((int) mIPlayerEvent.getDuration());
                        seekbar.setProgress((int) mIPlayerEvent.getProgress());

                    }

                }
            }
        };

        mTimer.schedule(mTimerTask, 1000, 500);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The progress timer ends with the screen.
        mTimer.cancel();
    }

    /**
     * Live example: 3,725,000 ms since liveBeginTime gives 3725 s, which is 62 min, so 1 h 2 min 5
     * s and the label "已直播 01:02:05".
     */
    private void updateDurationProgress() {
        long seconds, minutes, hours;
        String strTime;

        if (isLive) {
            // 已直播 时间
            seconds = new Date().getTime() - liveBeginTime;
            seconds = seconds / 1000;
            // A begin time later than now would give a negative span, so it is clamped to
            // 00:00:00.
            if (seconds < 0) {
                seconds = 0;
            }
            minutes = seconds / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = seconds % 60;
            strTime = String.format("已直播 %02d:%02d:%02d", hours, minutes, seconds);

        }
        else {
            // 媒体时长
            long loadTimeDuration = (long) (mIPlayerEvent.getDuration() / 1000.00f);
            // Example: progress 125,999 ms and duration 3,600,000 ms truncate to 125 s and 3600 s,
            // shown as 00:02:05/01:00:00.
            long loadTimeProgress = (long) (mIPlayerEvent.getProgress() / 1000.00f);

            minutes = loadTimeProgress / 60;
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = loadTimeProgress % 60;

            long durationMinutes = loadTimeDuration / 60;
            long durationHours = durationMinutes / 60;
            durationMinutes = durationMinutes % 60;
            loadTimeDuration = loadTimeDuration % 60;

            // Hours are not wrapped, and %02d only pads, so 100 hours prints as three digits.
            strTime = String.format("%02d:%02d:%02d/%02d:%02d:%02d", hours, minutes, seconds, durationHours, durationMinutes,
                    loadTimeDuration);

        }

        tv_progress.setText(strTime);

    }

    /**
     * Only raises the flag; the timer thread keeps running until startSeekBar rebuilds it.
     */
    private void stopSeekBar() {
        mIsSeekBarStop = true;
    }

    /**
     * Returns true after revealing a hidden panel and scheduling its hide. If the panel is already
     * visible it returns false and changes nothing.
     */
    public boolean onKey() {
        if (rl_controller.getVisibility() == View.GONE) {
            rl_controller.setVisibility(View.VISIBLE);
            hideController();
            return true;
        }
        return false;
    }

    // 10秒不动作 自动消失；
    private void hideController() {
        // Each call posts its own hide ten seconds after that call, on the calling thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rl_controller.setVisibility(View.GONE);
            }
        }, 10 * 1000);
    }

}
