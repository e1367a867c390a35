/*
 * Shows layout_op_3, which the base class inflates from the ContentView annotation;
 * onActivityCreated adds nothing beyond the base.
 */
package net.zennoria.tv.fragment;

import android.os.Bundle;

import net.zennoria.tv.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.layout_op_3)
public class OperationFragment3 extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
