/*
 * Plays one video or live stream in full-screen landscape through PlayerView. Its settings come
 * from the url, posterurl, isLive and liveBeginTime extras, or from built-in sample media when url
 * is missing or empty. Leaving through the back key or the btn_another button first asks for
 * confirmation. The static closePlayer and an ACTION_STOP_PLAYER broadcast close the screen
 * without asking. Remote keys go to PlayerView first and reach the default handling only when
 * PlayerView does not consume them.
 */
package net.zennoria.tv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import net.zennoria.tv.R;
import net.zennoria.tv.image.ImageFresco;
import net.zennoria.tv.playerview.PlayerView;
import net.zennoria.tv.view.MyDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_player)
public class ActivityVideoPlayer extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.playerView)
    PlayerView playerView;

    boolean m_isLive = false;
    long m_liveBeginTime = 0;

    @ViewInject(R.id.btn_another)
    Button m_another;
    /**
     * Fallback media used by setupSampleUI when no url extra is passed.
     */
    String url = "http://video.example/sample/v.f30.mp4";
    String coverurl = "http://video.example/sample/cover.jpg";

    /**
     * Holds the most recently created instance, set in onCreate, so that closePlayer can reach it
     * from any other class.
     */
    private static ActivityVideoPlayer activityVideoPlayer = null;


    /**
     * Finishes the remembered player, if there is one, and drops the reference either way.
     */
    public static void closePlayer() {
        if (activityVideoPlayer != null) {
            activityVideoPlayer.finish();
        }
        activityVideoPlayer = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        activityVideoPlayer = this;

        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //初始化Fresco 控件用户图片加载
        ImageFresco.Init(this);

        // This local url hides the field of the same name; the field is only the sample fallback.
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0)
            setupUIClick();
        else
            setupSampleUI();
        m_another.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_STOP_PLAYER");
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        registerReceiver(mBroadcastReceiver, filter);

    }

    private void setupSampleUI() {
        playerView.setActivity(this);

        //点播模式
        m_isLive = false;
        m_liveBeginTime = 0;
        playerView.setLiveMode(m_isLive, m_liveBeginTime);

        playerView.setUrl(url, coverurl);
    }

    private void setupUIClick() {
        playerView.setActivity(this);

        String url = getIntent().getStringExtra("url");
        String posterurl = getIntent().getStringExtra("posterurl");

        // Without extras, playback is on demand with a begin time of 0.
        m_isLive = getIntent().getBooleanExtra("isLive", false);
        m_liveBeginTime = getIntent().getLongExtra("liveBeginTime", 0);

        playerView.setLiveMode(m_isLive, m_liveBeginTime);
        playerView.setUrl(url, posterurl);
    }

    @Override
    public void onClick(View v) {
        MyDialog.addDialog(this, "你确认要退出？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        MyDialog.addDialog(this, "你确认要退出？", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass directly, because calling onBackPressed would run this
                // override again and open a second dialog.
                ActivityVideoPlayer.super.onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playerView.destory();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // The key code is not passed on. True means PlayerView consumed the key. Otherwise
                // default handling runs, which for back leads to onBackPressed and its dialog.
                if (playerView.onKey()) {
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // compareTo returns 0 only for an exact match of the action string.
            if (intent.getAction().compareTo("ACTION_STOP_PLAYER") == 0) {
                ActivityVideoPlayer.this.finish();
            }
        }
    };
}
