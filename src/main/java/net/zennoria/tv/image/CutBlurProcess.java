package net.zennoria.tv.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

/**
 * 裁剪加模糊的后处理器
 */
public class CutBlurProcess extends IterativeBoxBlurPostProcessor {
    private float mWhR;

    public CutBlurProcess(int iterations, int blurRadius) {
        super(iterations, blurRadius);
    }

    public CutBlurProcess(float whRatio, int iterations, int blurRadius) {
        super(iterations, blurRadius);
        mWhR = whRatio;
    }

    /**
     * Crops a vertically centred, full-width band of width/mWhR rows, blurs that copy in place and
     * returns the reference to it. Example: 1000x800 with ratio 1.6 gives 625 rows starting at
     * row 87. Without a ratio the whole image is kept.
     */
    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int cutHeight = mWhR > 0 ? (int) (width / mWhR) : height;
        int clipY = (int) ((height - cutHeight) / 2.0f);
        CloseableReference<Bitmap> bmpRef = bitmapFactory.createBitmap(sourceBitmap, 0, clipY, width, cutHeight);
        Bitmap bmp = bmpRef.get();
        super.process(bmp);
        return bmpRef;
    }
}
