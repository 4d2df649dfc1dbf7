/*
 * Shows the release note of a newer version and drives its download and install. initView reads
 * the AppVersionBean and authority name from the launching extras, lets freshUI choose between
 * install and update from saved preferences, and subscribes to "het_event_update_download" events.
 * The installable and updateable flags hold the current state. A button tap either installs the
 * APK whose URI is saved under "apkUri" or starts HetUpdateService through update. Download events
 * then move the flags and the button text along.
 */
package com.calsalio.version.lib.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsalio.basic.data.api.down.DownApi;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.ui.sdk.BaseAbstractDialog;
import com.calsalio.ui.sdk.CommonProgressDialog;
import com.calsalio.ui.sdk.CommonTopBar;
import com.calsalio.version.lib.R;
import com.calsalio.version.lib.bean.AppVersionBean;
import com.calsalio.version.lib.event.HetApkUpdateEvent;
import com.calsalio.version.lib.event.HetApkUpdateEvent.ApkUpdateEventType;
import com.calsalio.version.lib.ui.service.HetUpdateService;
import com.calsalio.version.lib.utils.CommonApkUpdateUtil;

import rx.functions.Action1;

public class HetVersionUpdateActivity extends HetVersionBaseActivity implements View.OnClickListener {
    private TextView releaseNote,updateAppTitle;
    private Button mUpdateVersionBtn;
    //是否能直接安装
    private boolean installable = false;
    //是否能下载更新
    private boolean updateable = false;

    /**
     * Built once in initView and reused by every update call, with its extras overwritten each
     * time.
     */
    private Intent updateService;
    private AppVersionBean mAppVersionBean;
    private String mAuthorityName;
    private CommonProgressDialog mCommonProgressDialog;


    @Override
    public int getLayoutId() {
        return R.layout.het_version_activity_version_update;
    }

    @Override
    public void initView() {
        CommonTopBar commonTitle = findViewById(R.id.common_top_bar);
        commonTitle.setTitle(R.string.common_version_item_version_update);
        commonTitle.setUpNavigateMode();
        super.initView();
        updateAppTitle=findViewById(R.id.tv_app_title);
        releaseNote =findViewById(R.id.tv_app_info_1);
        mUpdateVersionBtn=findViewById(R.id.btn_update);
        //设置事件
        mUpdateVersionBtn.setOnClickListener(this);

        updateService = new Intent(mContext, HetUpdateService.class);
        mAppVersionBean = (AppVersionBean) getIntent().getExtras().getSerializable("AppVersionBean");
        mAuthorityName = getIntent().getExtras().getString("authorityName");

        if (mAppVersionBean!=null){
            freshUI(mAppVersionBean);
        }

        // Events arrive throughout the download. DOWNLOADING sets both flags false so taps do
        // nothing, DOWNLOAD_SUCCESS switches the button to install, and DOWNLOAD_FAIL re-enables
        // update and offers a retry dialog.
        mRxManage.register("het_event_update_download", new Action1<Object>() {
            @Override
            public void call(Object s) {
                HetApkUpdateEvent event = (HetApkUpdateEvent) s;
                long progress = event.progress;
                long total = event.total;
                ApkUpdateEventType eventType = event.eventType;
                //下载失败
                if (eventType == ApkUpdateEventType.DOWNLOAD_FAIL) {
                    hideLoadingDialog();
                    installable = false;
                    updateable = true;
                    showDialog(getString(R.string.common_version_download_fail), getString(R.string.common_version_dialog_redownload), getString(R.string.common_version_dialog_restart_download), new BaseAbstractDialog.CommonDialogCallBack() {
                        @Override
                        public void onCancelClick() {
                            dismissDialog();
                        }

                        @Override
                        public void onConfirmClick(String... strings) {
                            // update goes ahead here because the fail branch has just set
                            // updateable back to true.
                            update();
                        }
                    });
                }
                //下载成功
                if (eventType == ApkUpdateEventType.DOWNLOAD_SUCCESS) {
                    hideLoadingDialog();
                    mUpdateVersionBtn.setText(getResources().getString(R.string.common_version_prompt_click_install));
                    installable = true;
                    updateable = false;
                }

                //下载中
                if (eventType == ApkUpdateEventType.DOWNLOADING) {
                    // The percentage multiplies before dividing so that integer division keeps it:
                    // progress 512 of total 2048 gives 51200 / 2048 = 25, shown as 25%, whereas
                    // 512 / 2048 alone would be 0.
                    mUpdateVersionBtn.setText(getResources().getString(R.string.common_version_download_progress) + ":" + (int) (100 * progress / total) + "%");
                    installable = false;
                    updateable = false;
                    // This runs on every progress event, and the override below shows the dialog
                    // only when it is not already showing.
                    showLoadingDialog(getResources().getString(R.string.common_version_downloading));
                }
            }
        });

    }

    /**
     * Overrides the base version to always use one CommonProgressDialog, ignoring any custom
     * loader, and to skip show while it is visible so that repeated DOWNLOADING events do not show
     * it again.
     */
    @Override
    public void showLoadingDialog(String msg) {
        if (mCommonProgressDialog == null) {
            mCommonProgressDialog = new CommonProgressDialog(mContext);
        }
        if (!mCommonProgressDialog.isShowing()) {
            mCommonProgressDialog.show(msg);
        }
    }

    @Override
    public void hideLoadingDialog() {
        if (null != mCommonProgressDialog) {
            if (!isFinishing()) {
                mCommonProgressDialog.dismiss();
            }
        }
    }


    private void freshUI(Object obj) {
        AppVersionBean bean = (AppVersionBean) obj;
        updateAppTitle.setText(bean.getAppName() + " " + bean.getExternalVersion());
        releaseNote.setText(bean.getReleaseNote());
        // The saved version is compared with the bean's mainVersion; equal values are treated as
        // the package being ready to install, so the button offers install instead of update.
        int mainVersion = SharePreferencesUtil.getInt(mContext, "appVersion");//获取已保存的版本号
        // Integer.valueOf throws NumberFormatException if mainVersion is not a plain integer
        // string.
        int id = Integer.valueOf(bean.getMainVersion());//获取新版本
        if (mainVersion == id) {//如果版本相同，可直接安装
            installable = true;
            updateable = false;
            mUpdateVersionBtn.setText(getString(R.string.common_version_prompt_click_install));
        } else {
            mUpdateVersionBtn.setText(getString(R.string.common_version_prompt_click_update));
            installable = false;
            updateable = true;
        }

        // While the "updating" flag is saved as true, updateable ends up as DownApi.isHalfFile's
        // answer for the bean URL.
        boolean status = SharePreferencesUtil.getBoolean(mContext, "updating"); //判断是否在下载
        if (status) {
            updateable = false;
            updateable = DownApi.isHalfFile(this, bean.getUrl());
        }
    }

    private void update() {
        // The guard, together with clearing the flag before startService, keeps repeated taps from
        // starting the service twice for one download.
        if (!updateable) {
            return;
        }
        updateable = false;
        updateService.putExtra("appVersion", mAppVersionBean);
        updateService.putExtra("savePath", "AppVersion");
        updateService.putExtra("_applicationId", mAuthorityName);
        mContext.startService(updateService);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.btn_update){
            if (installable) {
                String apkUri = SharePreferencesUtil.getString(mContext, "apkUri");//获取新版本uri
                CommonApkUpdateUtil.startInstall(this, apkUri, mAuthorityName);
            }
            if (updateable) {
                update();
            }
        }
    }
}
