/*
 * Base screen that sets its layout from getLayoutId() in onCreate() and then calls initView(), so
 * subclasses find their views already inflated.
 */
package com.calsalio.basic.base;

import android.os.Bundle;

/**
 * Screen with a fixed layout: onCreate() sets getLayoutId() as content, then calls initView().
 */
public abstract class BaseActivity extends HetBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    /**
     * Layout resource of the screen.
     */
    public abstract int getLayoutId();

    /**
     * Looks up and sets up the views once the layout is set.
     */
    public abstract void initView();
}
