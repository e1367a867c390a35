/*
 * Shows a login QR code on a full-screen screen, polls the server until a phone scans it, then
 * opens what the scan points to. onResume calls reachQRCode, whose success starts a Timer that
 * calls loginRun every 3 s; m_chklogining keeps at most one status check in flight. A scan result
 * with a token sets the HTTP header and branches: type 2 runs getLesson, reachCls and reachClsUrl
 * in order, type 3 runs reachSVideo. When that chain succeeds it opens ActivityVideoPlayer and
 * finishes, while most failures call reachQRCode to show a new code and poll again.
 */
package net.zennoria.tv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zennoria.tv.R;
import net.zennoria.tv.components.WebImageView;
import net.zennoria.tv.net.HttpPath;
import net.zennoria.tv.net.HttpUtils;
import net.zennoria.tv.net.IHttpCallback;
import net.zennoria.tv.net.data.LessonClassUrlResp;
import net.zennoria.tv.net.data.LessonHomeResult;
import net.zennoria.tv.net.data.LessonLiveClassEntity;
import net.zennoria.tv.net.data.LessonLiveClassEntityResp;
import net.zennoria.tv.net.data.QRCodeLoginChkContent;
import net.zennoria.tv.net.data.QRCodeLoginChkResp;
import net.zennoria.tv.net.data.QRCodeResp;
import net.zennoria.tv.net.data.ShortVideoEntityResp;
import net.zennoria.tv.net.data.VersionResponse;
import net.zennoria.tv.view.EToast;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_qr)
public class ActivityLoginQR extends BaseActivity {

    @ViewInject(R.id.qr_qrcode)
    WebImageView m_qrcode;

    String m_qrCode;            //尚未使用
    String m_qrUrl;             //尚未使用

    /**
     * Current code from the server; the timer task reads its qrcode on each tick.
     */
    QRCodeResp.QRCodeData m_code;
    Timer m_timer;
    TimerTask m_timerTask;
    /**
     * In-flight flag for the scan chain: set when a status check is sent, cleared on failure, on
     * an empty result or by later steps.
     */
    boolean m_chklogining;
    /**
     * Stored by getLesson so that reachCls can read the lesson's isPakcetPrice.
     */
    LessonHomeResult lessonEntity;
    /**
     * Set by reachCls; reachClsUrl reads isVod and the live player reads liveBeginTime from it.
     */
    LessonLiveClassEntity m_cls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the version check runs here; the QR code is fetched in onResume, so it is refreshed
        // each time the screen returns.
        checkVersion();
    }

    /**
     * The versioncode header tells the server which version runs. An offered update opens the
     * download screen.
     */
    void checkVersion() {
        HttpUtils.doGet(HttpPath.HTTP_PATH_VERSION, null, new IHttpCallback<VersionResponse>() {
            @Override
            public void onNetSuccess(VersionResponse baseResult) {
                // Any isUpdate value other than 1, or missing data, leaves the login screen as it
                // is.
                if (baseResult.data == null || baseResult.data.isUpdate != 1)
                    return;
                Intent intent = new Intent(ActivityLoginQR.this, DowdloadUpdataActivity.class);
                intent.putExtra("version_name", baseResult.data.versionName);
                intent.putExtra("content", baseResult.data.memo);
                intent.putExtra("url", baseResult.data.appUrl);
                startActivity(intent);
            }

            @Override
            public void onNetFail(int code, String error) {

            }

            @Override
            public void onNetResult() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        reachQRCode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Polling ends while the screen is away; onResume starts it again with a new code.
        stopLogin();
    }

    /**
     * Requests a fresh code with pf=3, shows its image and starts polling. A failed request does
     * nothing, so no polling runs until the next resume or retry.
     */
    void reachQRCode() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("pf", 3);
        HttpUtils.doGet(HttpPath.HTTP_PATH_QRLOGIN, params, new IHttpCallback<QRCodeResp>() {
            @Override
            public void onNetSuccess(QRCodeResp baseResult) {
                // m_code is replaced before startLogin, so the first tick already sends the new
                // qrcode.
                m_code = baseResult.data;

                m_qrcode.setImageBackground(m_code.qrUrl);
                Log.d("mylog", m_code.qrUrl);
                Log.d("mylog", "qrcode " + m_code.qrcode);
                startLogin();
            }

            @Override
            public void onNetFail(int code, String error) {

            }

            @Override
            public void onNetResult() {

            }
        });
    }

    /**
     * Polls the scan status every 3 s, starting at once. Clearing the in-flight flag lets the
     * first tick send a request. Any running poll is stopped first, so this always builds a fresh
     * Timer and task, because a scheduled task cannot be scheduled again.
     */
    void startLogin() {
        m_chklogining = false;
        stopLogin();
        if (m_timer == null) {
            m_timer = new Timer();
            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    // m_code is read at run time, so a code replaced later is picked up by the
                    // next tick.
                    loginRun(m_code.qrcode);
                }
            };
        }
        m_timer.schedule(m_timerTask, 0, 3000);
    }

    /**
     * Runs on the Timer thread. A tick is skipped while an earlier check is still open; for
     * example, a request sent at 0 s that takes 7 s makes the ticks at 3 s and 6 s return at once,
     * and the tick at 9 s sends again.
     */
    void loginRun(String qrcode) {
        if (m_chklogining)
            return;
        m_chklogining = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("pf", 3);
        params.put("qrcode", qrcode);
        HttpUtils.doGet(HttpPath.HTTP_PATH_CHKLOGIN, params, new IHttpCallback<QRCodeLoginChkResp>() {
            @Override
            public void onNetSuccess(QRCodeLoginChkResp baseResult) {
                // Empty content means no scan yet; clearing the flag lets the next tick poll
                // again.
                if (baseResult.data == null || baseResult.data.content == null || baseResult.data.content.length() < 1) {
                    m_chklogining = false;
                    return;
                }
                // contentObject is dereferenced right after these two calls, so they must leave it
                // non-null.
                baseResult.data.anyContent();
                baseResult.data.contentObject.anlyData();
                if (baseResult.data.token == null || baseResult.data.token.length() < 1)
                    ;
                else {
                    // The follow-up requests below carry this token as their header.
                    HttpUtils.setHeader(baseResult.data.token);
                    // Type 2 names a class by lessonId and classId, and type 3 names a short
                    // video; any other type sends no request.
                    if (baseResult.data.contentObject.type == 2) {
                        getLesson(baseResult.data.contentObject.cls.lessonId, baseResult.data.contentObject.cls.classId);
                    }
                    else if (baseResult.data.contentObject.type == 3) {
                        reachSVideo(baseResult.data.contentObject.svideo);
                    }
                }
                // Runs right after the follow-up request is sent, so no later tick can start a
                // second chain. Polling resumes only once a later step calls reachQRCode.
                stopLogin();
            }

            @Override
            public void onNetFail(int code, String error) {
                // The flag is cleared so the next tick retries with the same code.
                m_chklogining = false;
            }

            @Override
            public void onNetResult() {

            }
        });
    }


    /**
     * A cancelled Timer cannot be reused, so it is dropped and startLogin builds a new one. The
     * flag is not touched here, and repeated calls are harmless.
     */
    void stopLogin() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }


    //------------------------------------------------------------
    void reachSVideo(QRCodeLoginChkContent.QRCodeLoginChkSVideo sve) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("id", sve.sveId);
        HttpUtils.doGet(HttpPath.HTTP_PATH_SVIDEO, params, new IHttpCallback<ShortVideoEntityResp>() {
            @Override
            public void onNetSuccess(final ShortVideoEntityResp baseResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startVideoPlayerWithUrl(baseResult.data.url, baseResult.data.posterUlr);
                    }
                });
            }

            @Override
            public void onNetFail(int code, String error) {
                // Polling has stopped, so a new code is fetched to scan again.
                reachQRCode();
            }

            @Override
            public void onNetResult() {
                m_chklogining = false;
            }
        });
    }
    /**
     * Requires lessonEntity from getLesson. When the lesson's isPakcetPrice is 0, a class with
     * freeType 0 plays at once. Every other class needs a myClass with a payTime and a validity
     * window around the current time in milliseconds. Example: with start 1000 and end 5000, the
     * time 3000 plays, but 5000 does not, because both bounds are strict.
     */
    void reachCls(Long lessonId, Long classId) {

        // A null id would throw when unboxed. A zero or negative id only clears the flag, and
        // nothing else follows.
        if (lessonId > 0 && classId > 0) {
            HashMap<String, Object> parameters = new HashMap<>();
            parameters.put("lessonId", lessonId);
            parameters.put("classId", classId);
            HttpUtils.doGet(HttpPath.HTTP_PATH_CLASS, parameters, new IHttpCallback<LessonLiveClassEntityResp>() {
                @Override
                public void onNetSuccess(LessonLiveClassEntityResp baseResult) {

                    m_cls = baseResult.data;

                    if (lessonEntity.data.isPakcetPrice == 0) {
                        if (m_cls.freeType == 0)
                            reachClsUrl(m_cls.id);
                        else {
                            if (m_cls.myClass != null && m_cls.myClass.payTime != null && m_cls.myClass.validStartTime < System.currentTimeMillis() && m_cls.myClass.validEndTime > System.currentTimeMillis())
                                reachClsUrl(m_cls.id);
                            else {
                                // Without access, a purchase toast is shown and a new code is
                                // fetched, so the user can scan again.
                                EToast.show(ActivityLoginQR.this, "请用艺秒APP购买");
                                reachQRCode();
                            }
                        }
                    } else {
                        if (m_cls.myClass != null && m_cls.myClass.payTime != null && m_cls.myClass.validStartTime < System.currentTimeMillis() && m_cls.myClass.validEndTime > System.currentTimeMillis())
                            reachClsUrl(m_cls.id);
                        else {
                            EToast.show(ActivityLoginQR.this, "请用艺秒APP购买");
                            reachQRCode();
                        }
                    }
                }

                @Override
                public void onNetFail(int code, String error) {
                    m_chklogining = false;
                    reachQRCode();
                }

                @Override
                public void onNetResult() {

                }
            });
        } else
            m_chklogining = false;
    }

    void getLesson(final Long lessonId, final Long classId) {
        // A non-positive lessonId clears the flag and stops the chain without fetching a new code.
        if (lessonId <= 0) {
            m_chklogining = false;
            return;
        }

        //先获取课程信息，再获取课时
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("lessonId", lessonId);
        HttpUtils.doGet(HttpPath.HTTP_CATE_LESSON_HOME, parameters, new IHttpCallback<LessonHomeResult>() {
            @Override
            public void onNetSuccess(LessonHomeResult baseResult) {
                lessonEntity = baseResult;
                reachCls(lessonId, classId);
            }

            @Override
            public void onNetFail(int code, String error) {
                m_chklogining = false;
                reachQRCode();
            }

            @Override
            public void onNetResult() {

            }
        });
    }

    /**
     * A non-positive id returns without clearing the flag or fetching a new code.
     */
    void reachClsUrl(int clsId) {
        if (clsId <= 0)
            return;

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("classId", clsId);
        HttpUtils.doGet(HttpPath.HTTP_PATH_CLSURL, parameters, new IHttpCallback<LessonClassUrlResp>() {
            @Override
            public void onNetSuccess(final LessonClassUrlResp baseResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // VOD classes play the first urlList entry, so that list must not be
                        // empty. Live classes pass the RTMP URL to the live player.
                        if (m_cls.isVod())
                            startVideoPlayerWithUrl(baseResult.data.urlList.get(0).url, null);
                        else
                            startLiveClassPlayerWithUrl(baseResult.data.liveUrl.playRtmpUrl);
                        m_chklogining = false;
                    }
                });
            }

            @Override
            public void onNetFail(int code, String error) {
                m_chklogining = false;
                reachQRCode();
            }

            @Override
            public void onNetResult() {

            }
        });
    }

    /**
     * Opens the player, stops any polling, resets the QR image to the default picture and closes
     * this screen. The posterurl extra is added only when a poster is given.
     */
    void startVideoPlayerWithUrl(String url, String posterUrl) {
        Intent intent = new Intent(this, ActivityVideoPlayer.class);
        intent.putExtra("url", url);
        if (posterUrl != null)
            intent.putExtra("posterurl", posterUrl);
        startActivity(intent);
        stopLogin();
        m_qrcode.setImageBackground(getResources().getDrawable(R.drawable.def_picture));
        finish();
    }

    void startLiveClassPlayerWithUrl(String rtmpUrl) {
        Intent intent = new Intent(this, ActivityVideoPlayer.class);
        intent.putExtra("url", rtmpUrl);
        intent.putExtra("isLive", true);
        // Reads m_cls, so reachCls must have stored the class first.
        intent.putExtra("liveBeginTime", m_cls.liveBeginTime);
        startActivity(intent);
        stopLogin();
        m_qrcode.setImageBackground(getResources().getDrawable(R.drawable.def_picture));
        finish();
    }
}
