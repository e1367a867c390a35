package net.zennoria.tv.image;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Sets up Fresco, which SimpleDraweeView needs before a layout holding one is inflated.
 */
public class ImageFresco {
    public static void Init(Context context) {
        Fresco.initialize(context);
    }
}
