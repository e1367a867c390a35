/*
 * Starts the API server from ApiStandIn, builds the QR login screen and waits until its QR image
 * is a bitmap. It then prints the base URL and the latest code the server reports, prints the
 * window's view tree, and draws the whole window into a PNG. NATIVE graphics mode makes the
 * drawing produce real pixels, and the qualifiers fix a landscape 960 by 540 dp screen at mdpi.
 */
package net.zennoria.tv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zennoria.tv.activity.ActivityLoginQR;
import net.zennoria.tv.standin.ApiStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app under Robolectric with the API stand-in up. It opens the launcher
 * activity, prints what the screen shows and saves a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started before the activity, whose first requests go to it.
        ApiStandIn api = ApiStandIn.start();
        final Activity activity = Robolectric.buildActivity(ActivityLoginQR.class).setup().get();
        final ImageView qr = activity.findViewById(R.id.qr_qrcode);
        // The QR image arrives after an HTTP round trip; waitFor keeps the main looper running for
        // up to 15 seconds meanwhile.
        TestSupport.waitFor("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        System.out.println("API stand-in at " + net.zennoria.tv.net.HttpUtils.HTTP_BASE_URL
                + ", QR code shown: " + api.latestQrCode());

        View decor = activity.getWindow().getDecorView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(decor, "  ");
        // Sized by the decor view's own layout, done once setup() has brought the activity to the
        // resumed, visible state.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory; the target directory must
        // already exist or opening the stream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /**
     * Depth first, one line per view, indented two more spaces per level; a view that is not
     * VISIBLE is skipped with its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for an id with no entry name; the line then goes out
                // without it.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // a framework id without a name
            }
        }
        line.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        if (view instanceof TextView)
            line.append(" \"").append(((TextView) view).getText()).append("\"");
        // The drawable's intrinsic size, which may differ from the view size printed before it.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            line.append(" image ").append(((ImageView) view).getDrawable().getIntrinsicWidth())
                    .append("x").append(((ImageView) view).getDrawable().getIntrinsicHeight());
        System.out.println(line);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
