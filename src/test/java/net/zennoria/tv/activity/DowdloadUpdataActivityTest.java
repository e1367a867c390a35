/*
 * Tests the update path. When ActivityLoginQR starts, it asks /app/version/last/v2 with the
 * running version code and opens DowdloadUpdataActivity only for a newer published version. That
 * screen shows the version name and notes, and hides its close button for type 1. Confirming
 * deletes the old APK, enqueues a DownloadManager download into the app's external files directory
 * and shows percent progress. On success it starts the installer and finishes; on failure it
 * offers the update again. Download states are driven through Robolectric's ShadowDownloadManager.
 */
package net.zennoria.tv.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import net.zennoria.tv.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static net.zennoria.tv.TestSupport.settle;
import static net.zennoria.tv.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DowdloadUpdataActivityTest {

    /** Host setting: as on a device, a download's size is unknown (-1) until it starts. */
    @Implements(DownloadManager.Request.class)
    public static class ShadowDeviceRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * False until setTotalSize is called, so the screen first reads a size of -1, as it would
         * before a real download starts.
         */
        private boolean sized;

        @Override
        public void setTotalSize(long totalSize) {
            sized = true;
            super.setTotalSize(totalSize);
        }

        @Override
        public long getTotalSize() {
            return sized ? super.getTotalSize() : -1;
        }
    }

    /**
     * The extras the screen reads; type 1 is the forced form, as the last test shows.
     */
    private static Intent updateScreen(long type) {
        return new Intent(RuntimeEnvironment.getApplication(), DowdloadUpdataActivity.class)
                .putExtra("version_name", "1.1.0").putExtra("content", "修复问题")
                .putExtra("url", "http://media.test/app.apk").putExtra("type", type);
    }

    /**
     * Waits for both answers, since the update screen opens from the version answer, then stops
     * polling so the timer does not run on.
     */
    private static ActivityLoginQR startApp(ApiStandIn api) throws Exception {
        final ActivityLoginQR login = Robolectric.buildActivity(ActivityLoginQR.class).setup().get();
        waitFor("the version answer and the QR code", () -> !api.requests("/app/version/last/v2").isEmpty() && login.m_code != null);
        login.stopLogin();
        return login;
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreen() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        // Version code 2 is newer than the running 1 sent in the versioncode header.
        api.publishVersion(2, "1.1.0", "http://media.test/app.apk", "修复问题");
        final ActivityLoginQR login = startApp(api);
        waitFor("the update screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(DowdloadUpdataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", api.requests("/app/version/last/v2").get(0).headers.get("versioncode"));

        DowdloadUpdataActivity screen = Robolectric.buildActivity(DowdloadUpdataActivity.class, intent).setup().get();
        assertEquals("1.1.0", screen.tv_version_name.getText().toString());
        assertEquals("修复问题", screen.tv_content.getText().toString());
        assertEquals(View.VISIBLE, screen.tv_close.getVisibility());
        // The close button is shown for this update, and a click finishes the screen.
        screen.tv_close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theRunningVersionOpensNothing() throws Exception {
        ApiStandIn api = ApiStandIn.start();
        // The same code as the running one, so after 300 ms nothing has been started.
        api.publishVersion(1, "1.0", "http://media.test/app.apk", "");
        ActivityLoginQR login = startApp(api);
        settle(300);
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    @Config(shadows = ShadowDeviceRequest.class)
    public void confirmingDownloadsShowsProgressAndInstalls() throws Exception {
        final DowdloadUpdataActivity screen = Robolectric.buildActivity(DowdloadUpdataActivity.class, updateScreen(0)).setup().get();
        // An old file at the download's destination, which confirming must delete first.
        File apk = new File(screen.getExternalFilesDir(null), "zennoria.apk");
        assertTrue(apk.createNewFile());

        screen.tv_submit.performClick();
        assertFalse("the old file is removed", apk.exists());
        // Confirming swaps the hint for the progress bar.
        assertEquals(View.GONE, screen.ly_hint_view.getVisibility());
        assertEquals(View.VISIBLE, screen.ly_progressbar.getVisibility());
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        // The one enqueued download is the first row of an unfiltered query.
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(downloads).getRequest(id));
        assertEquals("http://media.test/app.apk", download.getUri().toString());
        assertEquals(Uri.fromFile(apk), download.getDestination());

        // 400 of 1000 bytes: 400 x 100 / 1000 gives 40, shown as 40% and as the bar's progress.
        download.setTotalSize(1000);
        download.setBytesSoFar(400);
        download.setStatus(DownloadManager.STATUS_RUNNING);
        waitFor("the progress", () -> "40%".equals(screen.tv_progress_num.getText().toString()));
        assertEquals(40, screen.progressbar.getProgress());

        download.setBytesSoFar(1000);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Success starts an ACTION_VIEW intent for the file with the APK MIME type, then the
        // screen finishes.
        waitFor("the install", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        waitFor("the screen to close", screen::isFinishing);
    }

    @Test
    @Config(shadows = ShadowDeviceRequest.class)
    public void aFailedDownloadOffersTheUpdateAgain() throws Exception {
        final DowdloadUpdataActivity screen = Robolectric.buildActivity(DowdloadUpdataActivity.class, updateScreen(1)).setup().get();
        screen.tv_submit.performClick();
        DownloadManager downloads = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        assertTrue(enqueued.moveToFirst());
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        // A failed download brings the hint back, hides the progress and leaves the screen open.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        waitFor("the update offered again", () -> screen.ly_hint_view.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.ly_progressbar.getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aForcedUpdateHidesCloseAndBackIsBlocked() {
        DowdloadUpdataActivity screen = Robolectric.buildActivity(DowdloadUpdataActivity.class, updateScreen(1)).setup().get();
        assertEquals(View.GONE, screen.tv_close.getVisibility());
        assertEquals(View.GONE, screen.view_line.getVisibility());
        // true means the screen consumed Back, and it stays open.
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
    }
}
