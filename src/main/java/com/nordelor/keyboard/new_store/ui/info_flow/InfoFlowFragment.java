/*
 * A placeholder fragment with no presenter, listeners or data loading; its only view work is
 * writing the class's simple name into the bound text view of the fragment_default layout.
 */
package com.nordelor.keyboard.new_store.ui.info_flow;

import android.widget.TextView;

import butterknife.BindView;

import com.sylario.coolkeyboard.base.base.BaseFragment;
import com.sylario.coolkeyboard.base.mvp.BasePresenter;
import com.lezhuan.luckykeyboard.R;

public class InfoFlowFragment extends BaseFragment {

    @BindView(R.id.tv)
    TextView tv;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default;
    }

    @Override
    protected void initView() {
        tv.setText(this.getClass().getSimpleName());
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

}
