/*
 * Adds nothing to TextureView: each constructor passes its arguments straight up, covering
 * creation from code and inflation from XML with or without a style.
 */
package net.zennoria.tv.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The TextureView that EVideoView draws its player into.
 */
public class ETextureView extends TextureView {

    public ETextureView(Context context) {
        super(context);
    }

    public ETextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ETextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The platform has this form only from API level 21.
     */
    public ETextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
