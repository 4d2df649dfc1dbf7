/*
 * Empty success screen that only supplies its layout to the base activity.
 */
package com.dev.bind.ui.activity;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;

public class SuccessActivity extends BaseBindActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_sucess;
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {

    }
}
