/*
 * Shows a QR code for login on a TV and polls the server until the code has been scanned. The
 * constructor shows the dialog, fetches a code with pf=3 and starts a Timer that checks the login
 * every 5 seconds. Once a check returns content, polling stops and the token is stored as the HTTP
 * header. For content of type 4, the lesson order and then the user account are loaded before
 * onSuccess is called and the dialog is cancelled. If either of those two loads fails, a new QR
 * code is fetched and polling starts again.
 */
package net.zennoria.tv.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.zennoria.tv.Data.MyAccount;
import net.zennoria.tv.R;
import net.zennoria.tv.components.WebImageView;
import net.zennoria.tv.net.BaseDataResult;
import net.zennoria.tv.net.HttpPath;
import net.zennoria.tv.net.HttpUtils;
import net.zennoria.tv.net.IHttpCallback;
import net.zennoria.tv.net.data.LessonSmallAnswerVideoResponse;
import net.zennoria.tv.net.data.PrivateLessonOrder;
import net.zennoria.tv.net.data.QRCodeLoginChkResp;
import net.zennoria.tv.net.data.QRCodeResp;
import net.zennoria.tv.net.data.UserAccount;
import net.zennoria.tv.view.EToast;

public class VideoChatLoginDialog extends AlertDialog{
    /**
     * True while a login check request is in flight; loginRun skips timer ticks while it is set,
     * so a slow reply does not lead to overlapping checks.
     */
    boolean m_chklogining;
    private Timer m_timer;
    private TimerTask m_timerTask;
    private OnLoginCallback mOnLoginCallback;
    private Context mContext;
    private WebImageView qr_qrcode;
    private QRCodeResp.QRCodeData m_code;
    private PrivateLessonOrder pLessonOrderInfo;

    public VideoChatLoginDialog(Context context,OnLoginCallback callback) {
        super(context, R.style.MyDialog);
        mOnLoginCallback = callback;
        mContext = context;
        // show() comes before initView because the alert dialog installs its own content when it
        // is first shown, which would replace a layout set earlier.
        show();
        initView();
        reachQRCode();
    }

    public void initView(){
        getWindow().setContentView(R.layout.activity_plesson_login);
        qr_qrcode = getWindow().findViewById(R.id.qr_qrcode);
    }

    @Override
    public void onBackPressed() {
        if(mOnLoginCallback != null){
            mOnLoginCallback.onExit(this);
        }
    }

    void reachQRCode() {
        HashMap<String, Object> p = new HashMap<>();
        p.put("pf", 3);

        HttpUtils.doGet(HttpPath.HTTP_PATH_QRLOGIN, p, new IHttpCallback<QRCodeResp>() {
            @Override
            public void onNetSuccess(QRCodeResp data) {
                m_code = data.data;
                qr_qrcode.setImageBackground(m_code.qrUrl);
                Log.d("QRCodeResp", m_code.qrUrl);
                Log.d("mylog", "code " + m_code.qrcode);
                startLogin();
            }

            public void onNetFail(int code, String msg) {
            }

            public void onNetResult() {
            }
        });
    }

    void startLogin() {
        // Cleared so the first tick of a new polling round is never skipped because of a check
        // left over from an earlier round.
        m_chklogining = false;
        if (m_timer == null) {
            m_timer = new Timer();

            m_timerTask = new TimerTask() {
                @Override
                public void run() {
                    loginRun(m_code.qrcode);
                }
            };
        }

        // The first check runs at once, with no delay, and then again every 5000 ms.
        m_timer.schedule(m_timerTask, 0, 5000);
    }

    void loginRun(String qrcode) {
        if (m_chklogining)
            return;
        m_chklogining = true;

        HashMap<String, Object> p = new HashMap<>();
        p.put("pf", 3);
        p.put("qrcode", qrcode);

        HttpUtils.doGet(HttpPath.HTTP_PATH_CHKLOGIN, p, new IHttpCallback<QRCodeLoginChkResp>() {
            @Override
            public void onNetSuccess(QRCodeLoginChkResp data) {
                // Non-empty content means the code has been scanned; an empty or missing answer
                // counts as not yet logged in, and the next tick tries again.
                if (data.data != null && data.data.content != null && data.data.content.length() > 0) {
                    // 已经登录了。
                    data.data.anyContent();
                    data.data.contentObject.anlyData();
                    // 保存登录信息返回
                    if (data.data.token != null && data.data.token.length() > 0) {
                        HttpUtils.setHeader(data.data.token);

                        //如果是小班私教直播类型
                        if(data.data.contentObject.type == 4){
                            loadPLessonOrderInfo(data.data.contentObject.pLesson.pLessonOrderNum);
                        }
                    }

                    // Polling stops once content arrives. When the token is empty or the type is
                    // not 4, only polling stops and no callback method is called.
                    stopLogin();
                } else {
                    // 没有登录，继续
                    m_chklogining = false;
                }
            }

            public void onNetFail(int code, String msg) {
                m_chklogining = false;
            }

            public void onNetResult() {

            }
        });
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared; the next startLogin
     * then builds a new Timer and a new task.
     */
    void stopLogin() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Polling ends when the dialog is dismissed or cancelled.
        stopLogin();
    }

    private void loadPLessonOrderInfo(String orderNum){
        // The order number goes into the query string of the path itself, so no parameter map is
        // passed.
        HttpUtils.doGet(HttpPath.HTTP_GET_SMALL_CLASS_ROOM_GET_THACHER_INFO + "?orderNum=" + orderNum, null, new IHttpCallback<LessonSmallAnswerVideoResponse>() {
            @Override
            public void onNetSuccess(LessonSmallAnswerVideoResponse data) {
                pLessonOrderInfo = data.data;
                getUserInformation();
            }

            @Override
            public void onNetFail(int code, String msg) {
                EToast.show(mContext, msg);
                // Polling has stopped, so a new code is fetched to scan again.
                reachQRCode();
            }

            @Override
            public void onNetResult() {

            }
        });
    }

    private void getUserInformation(){
        HttpUtils.doGet(HttpPath.HTTP_GET_USER_INFORMATION, null, new IHttpCallback<BaseDataResult<UserAccount>>() {
            @Override
            public void onNetSuccess(BaseDataResult data) {
                // The generic data field is cast to a fastjson JSONObject and converted to
                // UserAccount, which is then stored as the current account.
                UserAccount account = JSONObject.toJavaObject((JSONObject) data.data, UserAccount.class);
                MyAccount.setAccount(account);

                if (mOnLoginCallback != null){
                    mOnLoginCallback.onSuccess(pLessonOrderInfo);
                    // Cancel is called only when a callback is set; a dialog without a callback
                    // stays open after a successful login.
                    cancel();
                }

            }

            @Override
            public void onNetFail(int code, String msg) {
                // A failed account load discards this scan, and the user is shown a fresh code.
                reachQRCode();
            }

            @Override
            public void onNetResult() {

            }
        });
    }

    /**
     * Given by the dialog's creator. onExit is called on back press, and the dialog does not close
     * by itself. onSuccess is called with the loaded lesson order once the account is stored.
     */
    public interface OnLoginCallback{
        void onExit(VideoChatLoginDialog dialog);
        void onSuccess(PrivateLessonOrder bean);
        void onFail();
    }
}
