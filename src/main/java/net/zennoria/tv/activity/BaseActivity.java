package net.zennoria.tv.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.xutils.x;

/**
 * Sets the layout named by @ContentView and fills the @ViewInject fields before a subclass's
 * onCreate goes on.
 */
public class BaseActivity extends FragmentActivity {
    protected Context mContext;
    protected Bundle mSaveBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The extras the screen was started with win over saved state. After this, mSaveBundle is
        // never null; at worst it is an empty Bundle.
        mSaveBundle = getIntent().getExtras() != null ? getIntent().getExtras() : savedInstanceState;
        if (mSaveBundle == null) {
            mSaveBundle = new Bundle();
        }
        x.view().inject(this);
    }
}
