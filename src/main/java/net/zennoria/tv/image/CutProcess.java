package net.zennoria.tv.image;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Function: 裁剪的后处理器
 */

public class CutProcess extends BasePostprocessor {
    private float mWhR;

    public CutProcess() {
    }

    public CutProcess(float widthAndHeightRatio) {
        mWhR = widthAndHeightRatio;
    }

    /**
     * Keeps the full width and a vertically centred band width/mWhR rows high. Example: 1080x1920
     * with ratio 1.0 keeps rows 420 to 1499. Without a ratio the whole image is kept.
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
