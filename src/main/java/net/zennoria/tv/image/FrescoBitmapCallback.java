/*
 * Reports a Uri-keyed load's outcome: a result of type T, failure, or cancellation.
 */
package net.zennoria.tv.image;

import android.net.Uri;

public interface FrescoBitmapCallback<T> {

    void onSuccess(Uri uri, T t);

    void onFailure(Uri uri, Throwable throwable);

    void onCancel(Uri uri);
}
