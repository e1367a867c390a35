/*
 * Base for fragments whose layout and annotated views are bound by xUtils injection. onCreateView
 * inflates and injects, then sets the flag. onViewCreated injects into the existing view only when
 * that flag is unset, so subclasses that inflate on their own still get bound views.
 * onActivityCreated then fills mBundle.
 */
package net.zennoria.tv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.x;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {
    protected Bundle mBundle;
    /**
     * True only once this class's onCreateView has run; a subclass overriding it without calling
     * super leaves it false.
     */
    private boolean injected = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments win over saved state, and an empty Bundle is the last fallback, so mBundle is
        // never null afterwards.
        mBundle = getArguments() != null ? getArguments() : savedInstanceState;
        if (mBundle == null) {
            mBundle = new Bundle();
        }
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels; any exception along the way yields 0.
     */
    public int getSysBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Log.e("Jingle.du", "get status bar height fail");
            e.printStackTrace();
            statusBarHeight = 0;
        }
        return statusBarHeight;
    }
}
