/*
 * Shows the static software introduction layout under a titled top bar that navigates back;
 * super.initView runs after the title is set so that the status bar styling is still applied.
 */
package com.calsalio.version.lib.ui.activity;

import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;

public class HetSoftIntroduceActivity extends HetVersionBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_soft_introduce;
    }

    @Override
    public void initView() {
        CommonTopBar commonTitle = findViewById(R.id.common_top_bar);
        commonTitle.setTitle(R.string.common_version_soft_introduce);
        commonTitle.setUpNavigateMode();
        super.initView();
    }
}
