/*
 * Shows an update prompt with a version name and release notes, then, once the user confirms,
 * downloads an APK through the system DownloadManager into the app's external files directory and
 * hands it to the package installer. The submit button swaps the hint panel for a progress panel
 * and calls updata, which enqueues the download and schedules a timer task that polls the
 * download's row every second. The timer thread reports to the UI thread through handler messages:
 * UPDATA carries the percentage and END closes the screen. A failed download restores the hint
 * panel so the user can try again.
 */
package net.zennoria.tv.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import net.zennoria.tv.R;
import net.zennoria.tv.util.FileUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_download_updata)
public class DowdloadUpdataActivity extends BaseActivity {

    @ViewInject(R.id.tv_close)
    Button tv_close;
    @ViewInject(R.id.tv_submit)
    Button tv_submit;
    @ViewInject(R.id.view_line)
    View view_line;
    @ViewInject(R.id.tv_version_name)
    TextView tv_version_name;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.ly_progressbar)
    LinearLayout ly_progressbar;
    @ViewInject(R.id.ly_hint_view)
    LinearLayout ly_hint_view;
    @ViewInject(R.id.progressbar)
    ProgressBar progressbar;
    @ViewInject(R.id.tv_progress_num)
    TextView tv_progress_num;

    private String downUrl;
    /**
     * Taken from mSaveBundle in onCreate; the value 1 hides the close button.
     */
    private long type;
    /**
     * Bare file name under getExternalFilesDir(null). updata deletes it, the request writes to it
     * and install opens it, so all three must use the same name.
     */
    private static final String APK_PATH = "zennoria.apk";
    //下载管理
    private DownloadManager downloadManager;
    //请求对象
    private DownloadManager.Request request;
    //下载任务id
    private long enqueueId;
    private Timer timer;
    private TimerTask task;
    /**
     * Message codes shared by the polling task, which sends them, and handler, which acts on them.
     */
    public final int UPDATA = 1;
    public final int END = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen that starts this one must supply the keys content, version_name, url and
        // type.
        String content = mSaveBundle.getString("content");
        String version_name = mSaveBundle.getString("version_name");
        downUrl = mSaveBundle.getString("url");
        type = mSaveBundle.getLong("type");
        tv_version_name.setText(version_name);
        tv_content.setText(content);
        init();
    }

    private void init() {
        tv_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            finish();
                                        }
                                    }
        );
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_hint_view.setVisibility(View.GONE);
                ly_progressbar.setVisibility(View.VISIBLE);
                updata(downUrl);
            }
        });

        // With type 1, close and its divider are hidden, and dispatchKeyEvent already swallows
        // back. Neither can dismiss the prompt.
        if (type == 1) {
            tv_close.setVisibility(View.GONE);
            view_line.setVisibility(View.GONE);
        }

    }

    /**
     * The handler is built during construction on the main thread, so handleMessage runs there.
     * The timer thread routes view updates and finish through it.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATA:
                    Bundle data = msg.getData();
                    int pro = data.getInt("pro");
                    String pg_num = data.getString("pg_num");
                    progressbar.setProgress(pro);
                    tv_progress_num.setText(pg_num);
                    break;
                case END:
                    finish();
                    break;
            }
        }
    };

    private void updata(String url) {
        // Any earlier copy is removed first so the fresh download is saved at exactly the path
        // install later builds.
        FileUtil.rmoveFile(getExternalFilesDir(null).getPath() +"/"+APK_PATH);
        //1.创建DownLoadManager
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //2.创建Request
        request = new DownloadManager.Request(Uri.parse(url));
        //3.设置Reques属性
        //   漫游时不允许下载
        request.setAllowedOverRoaming(false);
        //   设置通知栏标题
        request.setTitle("艺秒");
        request.setDescription("");
        //   下载时及下载完成后通知栏都显示
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //   设置文件的保存位置
        request.setDestinationInExternalFilesDir(this, null, APK_PATH);
        //4.绑定到DownLoadManager中
        progressbar.setMax(100);
        // One query object is reused on every tick, always filtered to the id returned by enqueue.
        final DownloadManager.Query query = new DownloadManager.Query();
        enqueueId = downloadManager.enqueue(request);
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                Cursor cursor = downloadManager.query(query.setFilterById(enqueueId));
                // A null or empty cursor skips this tick and leaves the timer running.
                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        //已经下载完成
                        String path = getExternalFilesDir(null).getPath();
                        // Installation is launched before the timer is cancelled. END then
                        // finishes this activity, leaving the installer in its own task.
                        install(path+ File.separator + APK_PATH);
                        timer.cancel();
                        Message msg = new Message();
                        msg.what = END;
                        handler.sendMessage(msg);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // Polling ends and the choice is offered again.
                        timer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ly_progressbar.setVisibility(View.GONE);
                                ly_hint_view.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    {
                        long total_bytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        long bytes_downloaded_so_far = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                        // Multiplying in long before dividing keeps precision. For example,
                        // 2,500,000 of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25, shown
                        // as "25%".
                        int nummax = (int) (bytes_downloaded_so_far * 100 / total_bytes);
                        int num = Math.abs(nummax);
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        msg.what = UPDATA;
                        bundle.putInt("pro", num);
                        bundle.putString("pg_num", num + "%");
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            }

        };
        // The first poll runs at once, and later polls follow every 1000 ms until a terminal
        // status cancels the timer.
        timer.schedule(task, 0, 1 * 1000);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed before any view sees it, so it never closes this screen.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void install(String filePath) {
        File file = new File(filePath);
        Intent install = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type routes the intent to the package installer. NEW_TASK
        // lets the installer start in its own task.
        install.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(install);
    }
}
