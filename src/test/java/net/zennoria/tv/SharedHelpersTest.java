/*
 * Robolectric tests that call shared helpers directly and check their results: MyAccount and the
 * session token it keeps in HttpUtils, DateUtil's duration and age formats, ImageFetcher's bitmap
 * sizes, CutProcess cropping, and the two-level parsing of QR login content.
 */
package net.zennoria.tv;

import android.graphics.Bitmap;
import android.graphics.drawable.ShapeDrawable;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;

import net.zennoria.tv.Data.MyAccount;
import net.zennoria.tv.image.CutProcess;
import net.zennoria.tv.image.ImageFetcher;
import net.zennoria.tv.net.HttpUtils;
import net.zennoria.tv.net.data.QRCodeLoginChkContent;
import net.zennoria.tv.net.data.QRCodeLoginChkData;
import net.zennoria.tv.net.data.UserAccount;
import net.zennoria.tv.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SharedHelpersTest {

    private static UserAccount account(String phone, String token) {
        UserAccount account = new UserAccount();
        account.mobilePhone = phone;
        account.token = token;
        return account;
    }

    /**
     * The token lives in HttpUtils' static rd_session field, read here by reflection.
     */
    private static String session() {
        return ReflectionHelpers.getStaticField(HttpUtils.class, "rd_session");
    }

    @Test
    public void myAccountFillsGapsFromEarlierState() {
        // Setting an account copies its token into that field.
        MyAccount.setAccount(account("13800000000", "t-1"));
        assertEquals("t-1", session());

        // A null phone and an empty token are filled from the account set before, inside the
        // object passed in, and that same object becomes the current account.
        UserAccount next = account(null, "");
        MyAccount.setAccount(next);
        assertEquals("13800000000", next.mobilePhone);
        assertEquals("t-1", next.token);
        assertSame(next, MyAccount.getAccount());

        MyAccount.setAccount(account("13900000000", "t-2"));
        assertEquals("t-2", session());
        // Null logs out and clears the session field.
        MyAccount.setAccount(null);
        assertFalse(MyAccount.isLogin());
        assertNull(session());
    }

    @Test
    public void dateUtilFormatsDurations() {
        // 3725000 ms is 3600 + 120 + 5 seconds, so 1 h 2 min 5 s, with the seconds unpadded; a
        // negative time gives zeros with the seconds as 00.
        assertEquals("1小时2分钟5", DateUtil.toCountdown(3725000L));
        assertEquals("0小时0分钟00", DateUtil.toCountdown(-1000L));
        // The same span with every field padded to two digits.
        assertEquals("01:02:05", DateUtil.fromatDuration(3725000L));
        // Under an hour only minutes show, so 1800000 ms is 30 minutes; with hours, both fields
        // are padded.
        assertEquals("30分钟", DateUtil.fromatDurationWithoutS(1800000L));
        assertEquals("01小时02分钟", DateUtil.fromatDurationWithoutS(3725000L));
        long day = 24L * 3600 * 1000;
        // Ages count back from now: 10 days is within a month, 65 days is 2 months, 400 days is 1
        // year.
        assertEquals("1个月内", DateUtil.fromatYue(new Date().getTime() - 10 * day));
        assertEquals("2个月前", DateUtil.fromatYue(new Date().getTime() - 65 * day));
        assertEquals("1年前", DateUtil.fromatYue(new Date().getTime() - 400 * day));
        // 93784000 ms is 86400000 + 7200000 + 180000 + 4000, that is one day, two hours, three
        // minutes and four seconds; the later date comes first.
        assertEquals("01天 02时 03分 04秒", DateUtil.getBetweenDates(new Date(93784000L), new Date(0)));
    }

    @Test
    public void imageFetcherFitsTheLongerSideTo80() {
        // 200 x 100: the longer side 200 becomes 80, a scale of 0.4, so the height is 40.
        ShapeDrawable wide = new ShapeDrawable();
        wide.setIntrinsicWidth(200);
        wide.setIntrinsicHeight(100);
        Bitmap fitted = ImageFetcher.getInstance().drawableToBitmap(wide);
        assertEquals(80, fitted.getWidth());
        assertEquals(40, fitted.getHeight());

        // 90 x 300: 300 becomes 80, and 90 x 80 / 300 gives 24.
        ShapeDrawable tall = new ShapeDrawable();
        tall.setIntrinsicWidth(90);
        tall.setIntrinsicHeight(300);
        fitted = ImageFetcher.getInstance().drawableToBitmap(tall);
        assertEquals(24, fitted.getWidth());
        assertEquals(80, fitted.getHeight());

        Bitmap whole = ImageFetcher.getInstance().drawableToBitmapAtIntrinsicSize(tall);
        assertEquals(90, whole.getWidth());
        assertEquals(300, whole.getHeight());
    }

    @Test
    public void cutProcessKeepsACentredBandOfTheRatio() {
        // A portrait 1080 x 1920 source; ratio 1.0 keeps the full width and a height equal to it.
        Bitmap source = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Fresco's own factories pool bitmaps natively; this one allocates them plainly.
        PlatformBitmapFactory plain = new PlatformBitmapFactory() {
            @Override
            public CloseableReference<Bitmap> createBitmapInternal(int width, int height, Bitmap.Config config) {
                return CloseableReference.of(Bitmap.createBitmap(width, height, config), SimpleBitmapReleaser.getInstance());
            }
        };
        CloseableReference<Bitmap> cut = new CutProcess(1.0f).process(source, plain);
        assertEquals(1080, cut.get().getWidth());
        assertEquals(1080, cut.get().getHeight());
        Bitmap band = cut.get();
        // The factory's reference uses SimpleBitmapReleaser, which recycles the bitmap when the
        // last reference closes.
        cut.close();
        assertTrue("closing the only reference releases the band", band.isRecycled());
        // Without a ratio the whole image stays.
        assertEquals(1920, new CutProcess().process(source, plain).get().getHeight());
    }

    @Test
    public void qrContentParsesByItsType() {
        QRCodeLoginChkData data = new QRCodeLoginChkData();
        // The data field is itself JSON held as a string, so it is escaped twice in the source.
        data.setContent("{\"type\":\"2\",\"data\":\"{\\\"classId\\\":1311,\\\"lessonId\\\":54}\"}");
        data.anyContent();
        QRCodeLoginChkContent content = data.contentObject;
        assertEquals(2, content.type);
        // anyContent parses only the outer layer; the inner data waits for anlyData, which reads
        // it by type 2 into cls.
        assertNull(content.cls);
        content.anlyData();
        assertEquals(Long.valueOf(1311), content.cls.classId);
        assertEquals(Long.valueOf(54), content.cls.lessonId);

        // Each setter parses again; whichever is set second triggers it, and earlier objects stay.
        content.setType(3);
        content.setData("{\"sveId\":9}");
        assertEquals(9, content.svideo.sveId);
        assertNotNull(content.cls);
        content.setType(4);
        content.setData("{\"pLessonOrderNum\":\"PL1\"}");
        assertEquals("PL1", content.pLesson.pLessonOrderNum);
        // Type 0 leaves pLesson as the type 4 parse left it.
        content.setType(0);
        content.setData("{\"pLessonOrderNum\":\"PL2\"}");
        assertEquals("PL1", content.pLesson.pLessonOrderNum);
    }
}
