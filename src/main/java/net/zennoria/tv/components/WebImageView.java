/*
 * The url overload hands the loading to ImageFetcher with this view as the target; the drawable
 * overload just sets the drawable.
 */
package net.zennoria.tv.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.zennoria.tv.image.ImageFetcher;

/**
 * An ImageView that shows either an image loaded from a url or a given drawable.
 */
public class WebImageView extends ImageView {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageBackground(String url) {
        // Nothing is cached here; each call passes the url and this view to ImageFetcher again.
        ImageFetcher.getInstance().setImageFromUrl(this, url);
    }

    public void setImageBackground(Drawable drawable) {
        setImageDrawable(drawable);
    }
}
