/*
 * Shows the about screen, checks for a newer app version every time it resumes, and routes taps to
 * the introduction or update screens. onResume asks HetVersionUpdateManager for the latest
 * version. Its listener either stores the returned bean, raises the hasNewVersion flag and marks
 * the update row with a red dot, or shows a beta label and disables the row. onClick opens
 * HetVersionUpdateActivity only while the flag is set, passing the stored bean and the authority
 * name that initView read from the launch intent.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.ui.sdk.ItemView;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.manager.HetVersionUpdateManager;

public class HetAboutActivity extends HetVersionBaseActivity implements View.OnClickListener {
    private ItemView iv_update_version;
    private ItemView iv_introduce;
    /**
     * Set to true only together with mAppVersionBean in the success callback, and cleared by the
     * failure callback, so onClick never forwards a bean before a check has returned one.
     */
    private boolean hasNewVersion=false;
    private AppVersionBean mAppVersionBean;
    /**
     * Taken from the "authorityName" extra; it stays null when the activity was started without
     * one, because startAboutActivity skips empty names.
     */
    private String mAuthorityName;

    /**
     * 启动关于页面
     *
     * @param context
     */
    public static void startAboutActivity(Context context) {
        Intent targetIntent =new Intent(context, HetAboutActivity.class);
        context.startActivity(targetIntent);
    }
    /**
     * 启动关于页面
     *
     * @param context
     * @param authorityName
     */
    public static void startAboutActivity(Context context, String authorityName) {
        Intent targetIntent = new Intent(context, HetAboutActivity.class);
        if (!TextUtils.isEmpty(authorityName)){
            targetIntent.putExtra("authorityName", authorityName);
        }
        context.startActivity(targetIntent);

    }
    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_about;
    }

    @Override
    public void initView() {
        CommonTopBar commonTitle = findViewById(R.id.common_top_bar);
        String about_app = mContext.getString(R.string.common_version_about)+mContext.getString(R.string.app_name);
        commonTitle.setTitle(about_app);
        commonTitle.setUpNavigateMode();
        super.initView();
        iv_update_version=findViewById(R.id.iv_update_version);
        iv_introduce=findViewById(R.id.iv_introduce);
        //设置事件监听器
        iv_update_version.setOnClickListener(this);
        iv_introduce.setOnClickListener(this);

        Intent intent =getIntent();
        if (intent != null){
            mAuthorityName = intent.getStringExtra("authorityName");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog stays up until one of the two listener callbacks hides it.
        showLoadingDialog("");//添加加载框
        //获取最新的版本信息
        HetVersionUpdateManager.getInstance().checkLatestVersionInfo(this, new HetVersionUpdateManager.OnAppVersionListenr() {

            @Override
            public void hasNewVersion(AppVersionBean appVersionModel) {
                hideLoadingDialog();
                mAppVersionBean=appVersionModel;
                //有新版本时
                hasNewVersion=true;
                // The right image is shown instead of the text so that showMsgRedRound has a
                // visible image view to restyle.
                iv_update_version.setItem_showRightImage(true);
                iv_update_version.setItem_showRightText(false);
                iv_update_version.setClickable(true);
                showMsgRedRound();

            }

            @Override
            public void checkAppVersionFailure(int code, String msg) {
                hideLoadingDialog();
                hasNewVersion=false;
                iv_update_version.setItem_showRightText(true);
                iv_update_version.setRightText(getString(R.string.common_version_about_beta_version));
                iv_update_version.setItem_showRightImage(false);
                iv_update_version.setClickable(false);
            }
        });
    }

    /**
     * 右侧按钮显示红点
     */
    private void showMsgRedRound() {
        ImageView rightImageView = iv_update_version.findViewById(R.id.item_view_right_image);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightImageView.getLayoutParams();
        // Layout params are in pixels, so the red dot is 35 by 35 pixels whatever the screen
        // density.
        params.width = 35;
        params.height = 35;
        rightImageView.setLayoutParams(params);
        iv_update_version.setRightDrawable(ResourcesCompat.getDrawable(getResources(),R.drawable.circle_red,null));

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_introduce) {// 功能介绍
            jumpToTarget(HetSoftIntroduceActivity.class);
        } else if (v.getId() == R.id.iv_update_version) {// 版本更新
            if (hasNewVersion){
                Bundle b =new Bundle();
                b.putSerializable("AppVersionBean",mAppVersionBean);
                // The String is stored with putSerializable, and HetVersionUpdateActivity reads it
                // back under the same key with getString.
                b.putSerializable("authorityName",mAuthorityName);
                jumpToTarget(HetVersionUpdateActivity.class,b);
            }

        }
    }
}
