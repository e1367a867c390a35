/*
 * Wraps xUtils image loading in a lazily created singleton, plus bitmap conversion and blur
 * helpers. The public setImageFromUrl variants pick or build ImageOptions and all end in the
 * private setImageFromUrl, which binds the URL to an ImageView. The loadDrawableFromUrl variants
 * and getBitmapFromUrl instead fetch a Drawable with mDefaultOptions and hand it to a callback.
 * The option fields are shared by all callers of the one instance.
 */
package net.zennoria.tv.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageFetcher {
    /**
     * Each side of the blur input is scaled to 40%, e.g. 500x300 becomes 200x120, so the blur runs
     * on far fewer pixels and the result is that smaller size.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * Replaced on every setImageFromUrlWithoutDefault call, so its contents always reflect the
     * most recent call's ImageView.
     */
    private ImageOptions mDefaultOptionsWithoutDefault;
    /**
     * Center-crop, ARGB_8888 and memory-cached; used by the two-argument setImageFromUrl and by
     * every drawable load.
     */
    private ImageOptions mDefaultOptions;
    private ImageOptions mDefaultCircleOptions;

    private ImageFetcher() {
        mDefaultOptionsWithoutDefault = new ImageOptions
                .Builder()
                .setConfig(Bitmap.Config.ARGB_8888)
                .build();
        mDefaultOptions = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setUseMemCache(true)
                .build();
        mDefaultCircleOptions = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.ARGB_8888)
                .setUseMemCache(true)
                .setCircular(true)
                .build();
    }


    /**
     * ImageHolder is initialized on the first call here, and JVM class initialization guarantees
     * the instance is created exactly once.
     */
    public static ImageFetcher getInstance() {
        return ImageHolder.instance;
    }

    private static final class ImageHolder {
        private static ImageFetcher instance = new ImageFetcher();
    }

    public void setImageFromUrl(ImageView imageView, String imgUrl) {
        if (imgUrl == null || imgUrl.length() <= "http://".length()) return;
        setImageFromUrl(imageView, imgUrl, mDefaultOptions, null);
    }

    public void setImageFromUrlWithoutDefault(ImageView imageView, String imgUrl,
                                              Callback.ProgressCallback<Drawable> callback) {
        // With no current drawable there is no loading drawable; otherwise the current image is
        // kept as the loading drawable so it stays visible until the new one arrives.
        if (imageView.getDrawable() == null) {
            mDefaultOptionsWithoutDefault = new ImageOptions
                    .Builder()
                    .setConfig(Bitmap.Config.ARGB_8888)
                    .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setUseMemCache(true)
                    .build();

        } else {
            mDefaultOptionsWithoutDefault = new ImageOptions
                    .Builder()
                    .setConfig(Bitmap.Config.ARGB_8888)
                    .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                    .setImageScaleType(ImageView.ScaleType.FIT_XY)
                    .setLoadingDrawable(imageView.getDrawable())
                    .setUseMemCache(true)
                    .build();
        }

        setImageFromUrl(imageView, imgUrl, mDefaultOptionsWithoutDefault, callback);
    }

    /**
     * Builds fresh circular, memory-cached options on each call, with no loading or failure
     * drawable.
     */
    public void setCircleImageFromUrl(ImageView imageView, String imgUrl) {
        ImageOptions options = new ImageOptions
                .Builder()
                .setConfig(Bitmap.Config.ARGB_8888)
                .setUseMemCache(true)
                .setCircular(true)
                .build();
        setImageFromUrl(imageView, imgUrl, options, null);
    }

    public void setCircleImageFromUrlWithoutBackground(ImageView imageView, String imgUrl) {
        ImageOptions options = new ImageOptions
                .Builder()
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setCircular(true)
                .build();
        setImageFromUrl(imageView, imgUrl, options, null);
    }


    /**
     * Same options as the two-argument form, but forwards the caller's progress callback.
     */
    public void setCircleImageFromUrlWithoutBackground(ImageView imageView, String imgUrl,
                                                       Callback.ProgressCallback<Drawable> callback) {
        ImageOptions options = new ImageOptions
                .Builder()
                .setUseMemCache(true)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setCircular(true)
                .build();
        setImageFromUrl(imageView, imgUrl, options, callback);
    }


    /**
     * resId serves as both loading and failure drawable, so the view shows that resource until
     * success and again after a failed load; FIT_XY stretches both.
     */
    public void setImageFromUrl(ImageView imageView, String imgUrl, int resId) {
        ImageOptions options = new ImageOptions
                .Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(resId)
                .setFailureDrawableId(resId)
                .setConfig(Bitmap.Config.ARGB_8888)
                .setUseMemCache(true)
                .build();
        setImageFromUrl(imageView, imgUrl, options, null);
    }

    /**
     * Every binding path ends here; the callback may be null, as in the variants that pass none.
     */
    private void setImageFromUrl(ImageView imageView, String imgUrl, ImageOptions options,
                                 Callback.ProgressCallback<Drawable> callback) {
        x.image().bind(imageView, imgUrl, options, callback);
    }

    /**
     * Sets the drawable only on success; errors and cancellation are ignored, so the view keeps
     * whatever it showed before.
     */
    public void loadDrawableFromUrl(final ImageView imageView, String imgUrl) {
        loadDrawable(imgUrl, mDefaultOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                imageView.setImageDrawable(drawable);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void loadDrawableFromUrl(String imgUrl, Callback.CommonCallback callback) {
        loadDrawable(imgUrl, mDefaultOptions, callback);
    }

    /**
     * Returns the Cancelable from xUtils so the caller can stop the load; the result goes only to
     * the callback.
     */
    public Callback.Cancelable loadDrawableFromUrl(final ImageView imageView, String imgUrl, Callback.CommonCallback<Drawable> callback) {
        return loadDrawable(imgUrl, mDefaultOptions, callback);
    }

    private Callback.Cancelable loadDrawable(String imgUrl, ImageOptions options, Callback.CommonCallback<Drawable> callback) {
        return x.image().loadDrawable(imgUrl, options, callback);
    }

    /**
     * Delivers a Drawable, not a Bitmap, through the callback; the drawableToBitmap methods can
     * turn it into a Bitmap.
     */
    public void getBitmapFromUrl(String imgUrl, Callback.CommonCallback<Drawable> callback) {
        x.image().loadDrawable(imgUrl, mDefaultOptions, callback);
    }

    /**
     * drawable 转 bitmap
     */
    public Bitmap drawableToBitmapAtIntrinsicSize(Drawable drawable) {
        //取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Bitmap.createBitmap throws IllegalArgumentException when either intrinsic dimension is 0
        // or -1, as for drawables with no natural size.
        int h = drawable.getIntrinsicHeight();
        //取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        //建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        //建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Without these bounds the drawable would draw into whatever bounds it held before, not
        // across the whole bitmap.
        drawable.setBounds(0, 0, w, h);
        //把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Fits the longer side to 80 pixels and scales the other by integer division: 200x100 gives
     * 80x40, 100x300 gives 26x80 (8000/300 truncated), and equal sides give 80x80.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = 80;
        int height = 80;
        if (drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight()) {
            width = 80;
            height = drawable.getIntrinsicHeight() * 80 / drawable.getIntrinsicWidth();
        } else if (drawable.getIntrinsicWidth() < drawable.getIntrinsicHeight()) {
            width = drawable.getIntrinsicWidth() * 80 / drawable.getIntrinsicHeight();
            height = 80;
        }

        // Opaque drawables use RGB_565 at two bytes per pixel; anything with transparency needs
        // ARGB_8888 to keep alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    public Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // A same-sized copy of the scaled input that serves as the blur's output target and the
        // returned bitmap.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 means four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; values outside that range throw.
        theIntrinsic.setRadius(radius);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels only reach outputBitmap through this copy, which must come before
        // rs.destroy releases the RenderScript context.
        tmpOut.copyTo(outputBitmap);
        rs.destroy();

        return outputBitmap;
    }

}
