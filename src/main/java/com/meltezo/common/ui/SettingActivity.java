/*
 * Settings screen for developers and testers: it shows the app version, lists the available app
 * id/secret pairs and lets the user choose a server host. The layout is inflated from getLayoutId,
 * and initUI then wires the views, restores the host radio selection from the ACache entry under
 * KEY_HOST and installs the click handlers. Every switch (host, network or app id) first turns off
 * the "auto_login" preference. It then either kills the process or reopens the login screen
 * through onLogin, so the next session starts with the new settings.
 */
package com.meltezo.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.meltezo.common.R;
import com.meltezo.common.ui.adpter.AppIdListAdpter;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.helper.INetWorkChangeCallback;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.ActivityManager;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.ui.sdk.CommonDialog;

import java.util.ArrayList;

public class SettingActivity extends ClinkBaseBindActivity implements BaseRecyclerViewAdapter.OnItemClickListener<AppIdBean> {

    /**
     * ACache key holding the last host chosen with a radio button; initUI reads it back to decide
     * which radio starts checked.
     */
    public static final String KEY_HOST = "key.host";

    private TextView versionInfo;

    private TextView serverinfo;

    private XRecyclerView mRecyclerView;
    private AppIdListAdpter appIdListAdpter;

    private RadioButton radioEnvRelease;

    private RadioButton radioEnvDp;

    private RadioButton radioEnvPre;
    private RadioButton radioEnvITest;

    private EditText hostText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clink_setting;
    }

    @Override
    public void initView() {
        super.initView();
    }


    @Override
    protected void initUI() {
        setTopTitle("设置");
        // Logout finishes every tracked activity, clears auto login so the login screen does not
        // sign straight back in, and then opens login.
        tophead.setUpTextOption("退出登录", view -> {
            ActivityManager.getInstance().finishAllActivity();
            SharePreferencesUtil.putBoolean(SettingActivity.this, "auto_login", false);
            onLogin();
        });

        versionInfo = findViewById(R.id.version_info);
        versionInfo.setText("VerCode: " + getLocalVersion(this) + ", VerName: " + getLocalVersionName(this));

        serverinfo = findViewById(R.id.serverinfo);
        hostText = findViewById(R.id.hostText);

        // The list only shows the app id entries: pull-to-refresh and load-more are both off.
        mRecyclerView = findViewById(R.id.app_list);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setRefreshing(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setNoMore(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        appIdListAdpter = new AppIdListAdpter(this);
        mRecyclerView.setAdapter(appIdListAdpter);
        appIdListAdpter.setOnItemClickListener(this);
        // The map values are copied into a new list, so rows follow the map's iteration order.
        appIdListAdpter.setListAll(new ArrayList<AppIdBean>(AppManager.apps.values()));

        radioEnvRelease = (RadioButton) findViewById(R.id.radio_environment_release);
        radioEnvPre = (RadioButton) findViewById(R.id.radio_environment_pre);
        radioEnvDp = (RadioButton) findViewById(R.id.radio_environment_dp);
        radioEnvITest = (RadioButton) findViewById(R.id.radio_environment_itest);

        // A cached host is matched case-insensitively against the four known hosts. A non-null
        // value that matches none of them goes into the custom host field with no radio checked.
        // With no cached value the release radio is checked, but setHost is not called.
        String host = ACache.get(this).getAsString(KEY_HOST);
        if (host != null) {
            if (host.equalsIgnoreCase(AppGlobalHost.RELEASE_HOST)) {
                radioEnvRelease.setChecked(true);
            } else if (host.equalsIgnoreCase(AppGlobalHost.PRE_HOST)) {
                radioEnvPre.setChecked(true);
            } else if (host.equalsIgnoreCase(AppGlobalHost.TEST_HOST)) {
                // The "Dp" radio stands for TEST_HOST, not a host of its own.
                radioEnvDp.setChecked(true);
            } else if (host.equalsIgnoreCase(AppGlobalHost.ITEST_HOST)) {
                radioEnvITest.setChecked(true);
            } else {
                hostText.setText(host);
            }
        } else {
            radioEnvRelease.setChecked(true);
        }

        radioEnvRelease.setOnClickListener(v -> {
            setHost(AppGlobalHost.RELEASE_HOST);
        });

        radioEnvPre.setOnClickListener(v -> {
            setHost(AppGlobalHost.PRE_HOST);
        });

        radioEnvDp.setOnClickListener(v -> {
            setHost(AppGlobalHost.TEST_HOST);
        });

        radioEnvITest.setOnClickListener(v -> {
            setHost(AppGlobalHost.ITEST_HOST);
        });

    }

    /**
     * Caches the host under KEY_HOST, hands it to AppDelegate, disables auto login and finishes
     * all activities. It then kills the process, so nothing after this call runs. On the next open
     * of this screen the cached value picks the radio.
     */
    private void setHost(String host) {
        ACache.get(this).put(KEY_HOST, host);
        AppDelegate.setHost(host);
        SharePreferencesUtil.putBoolean(this, "auto_login", false);
        ActivityManager.getInstance().finishAllActivity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void initData() {
    }


    /**
     * The integer passed to the network change callback is ignored. Any callback clears the stored
     * auth and kills the process after turning off auto login.
     */
    public void onNetSwitch(View v) {
        AppDelegate.switchNet(this, null, (INetWorkChangeCallback<Integer>) integer -> {
            TokenManager.getInstance().clearAuth();
            ActivityManager.getInstance().finishAllActivity();
            SharePreferencesUtil.putBoolean(SettingActivity.this, "auto_login", false);
            android.os.Process.killProcess(android.os.Process.myPid());
        });
    }

    /**
     * Unlike setHost, a custom host is not written under KEY_HOST and the process stays alive; the
     * login screen is opened on top instead. Empty input only shows a tip.
     */
    public void onCustomHost(View v) {
        String hostTxt = hostText.getText().toString();
        if (TextUtils.isEmpty(hostTxt)) {
            tips("please input host address");
            return;
        }
        AppDelegate.setHost(hostTxt);
        SharePreferencesUtil.putBoolean(this, "auto_login", false);
        onLogin();
    }

    /**
     * The dialog has no cancel button and ignores touches outside it. The switch is done in the
     * dismiss listener rather than a confirm callback, so it runs whenever the dialog closes.
     */
    @Override
    public void onItemClick(View view, AppIdBean o, int position) {
        CommonDialog commonDialog = new CommonDialog(this);
        commonDialog.setDialogType(CommonDialog.DialogType.OnlyMes);
        commonDialog.setMessage("切换成：" + o.getAppname());
        commonDialog.setConfirmText("确定");
        commonDialog.setMessageGravity(Gravity.CENTER);
        commonDialog.setCancleVisiable(View.GONE);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setOnDismissListener(dialog -> {
            // The chosen entry is saved as JSON under "appid", and its id and secret are copied
            // into AppConstant. AppDelegate.init runs only after the globals hold the new pair.
            AppManager.APPID = o;
            SharePreferencesUtil.putString(SettingActivity.this, "appid",
                    GsonUtil.getInstance().toJson(o));

            AppConstant.APPID = AppManager.APPID.getAppId();
            AppConstant.APP_SECRET = AppManager.APPID.getAppSecret();

            Logc.i("--------------------->"
                    + AppManager.APPID.getAppname() + " "
                    + AppManager.APPID.getAppId());
            AppDelegate.init(getApplication());
            SharePreferencesUtil.putBoolean(this, "auto_login", false);
            onLogin();

        });
        commonDialog.show();

    }

    public void onTestProtocol(View v) {
    }


    /**
     * Returns 0 when the package cannot be found.
     */
    public static int getLocalVersion(Context ctx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);

            // From API 28 the long version code is masked to its low 16 bits, e.g. 0x00020003
            // (131075) gives 3. Older versions read the int versionCode directly.
            if (Build.VERSION.SDK_INT >= 28) {
                localVersion = (int) (packageInfo.getLongVersionCode() & 0xFFFF);
            } else {
                localVersion = packageInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getLocalVersionName(Context ctx) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = ctx.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(ctx.getPackageName(), 0);

            localVersion = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Opens the login screen through an implicit intent, so some activity must declare this action
     * with the default category, otherwise startActivity throws ActivityNotFoundException.
     */
    private void onLogin() {
        Intent intent = new Intent("com.meltezo.demo.login");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }
}
