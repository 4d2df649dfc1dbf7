/*
 * Collects the Wi-Fi name and password that a device-binding flow passes to the next screen, and
 * decides whether the user may continue. initData creates the WifiUtils and WiFiSsidSDK helpers;
 * onResume and the Wi-Fi callback use them to fill the fields, pick the band from the link
 * frequency and enable or disable the Next button. A background ping thread, woken by a second
 * helper thread through a shared monitor, keeps the internet-reachability flag that next() checks.
 * The network receiver is registered in onResume and unregistered in onPause; on each connected
 * event, AP-module products fetch an AP password into AppCache once.
 */
package com.dev.bind.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dev.bind.ui.R;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.AppCache;
import com.dev.bind.ui.view.HidePwdEditText;
import com.calsalio.ap.sdk.util.WifiUtils;
import com.calsalio.bind.api.http.SampleHeTHttpApi;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.sdk.WiFiSsidSDK;
import com.calsalio.bind.sdk.callback.OnWiFiStateListener;
import com.calsalio.bind.util.Util;
import com.calsalio.bind.util.WifiUtil;
import com.calsalio.module.api.callback.IHeTHttpApi;
import com.calsalio.module.api.callback.IHttpCallback;
import com.calsalio.module.api.interceptor.DevGuideArgsBean;
import com.calsalio.module.api.interceptor.IWiFiInputActivityInterceptor;
import com.calsalio.module.bean.WiFiBean;
import com.calsalio.module.util.Logc;
import com.calsalio.module.util.ModuleCode;
import com.calsalio.module.util.ModuleUtil;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.ui.sdk.BaseAbstractDialog;

import java.util.HashMap;
import java.util.Map;

public class WiFiInfoActivity extends BaseBindActivity {

    /**
     * Reachability result written by the ping thread and read by next(). It starts true, so the
     * ping thread waits for the first wake before it pings at all.
     */
    private boolean itHasInter = true;
    /**
     * Zero-length array used only as the monitor that the ping thread and the wake thread share
     * for wait and notifyAll.
     */
    private byte[] lock = new byte[0];

    /**
     * Helper thread created on the first wake() call; later calls interrupt it so that it notifies
     * again instead of starting another thread.
     */
    private Thread wake = null;
    private WifiUtils wifiUtil;
    private TextView ssid;
    private TextView is5g;
    private HidePwdEditText password;
    private CheckBox rem_pass;
    private WiFiSsidSDK wiFiSsidSDK;
    private CheckBox emptypass;
    private Button next_btn;
    private String currentSsid;
    private boolean is5gWiFi;
    private boolean isConnWiFi;
    private boolean isNoWiFi;
    private boolean isNoPass;
    private boolean isNormalPass;
    private Thread pingThread;
    /**
     * Volatile because the UI thread clears it in onPause or onDestroy while both background loops
     * read it.
     */
    private volatile boolean pingRunning = true;

    // Waits on the lock until woken, then re-checks internet reachability.
    private Runnable pingRunnable = () -> {
        synchronized (lock) {
            while (pingRunning) {
                // After a failed ping the flag is false, so the loop skips the wait and pings
                // again straight away, repeating until a ping succeeds or pingRunning is cleared.
                if (itHasInter) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Checked again after waking, because the shutdown path in wake() notifies once
                // pingRunning is false.
                if (!pingRunning) {
                    return;
                }

                // The ping runs while the lock is held, so a wake thread's notifyAll blocks until
                // this ping has finished.
                itHasInter = ModuleUtil.pingBaidu(2000);
                Logc.w("##uu##tortanex ping baidu..." + itHasInter);
            }
        }
    };
    /**
     * Scan results keyed by upper-cased SSID, so lookups ignore case. Only the pre-Lollipop scan
     * listener in initData fills it.
     */
    private Map<String, ScanResult> wifiMap = new HashMap<>();

    /**
     * When the interceptor's arguments say no Wi-Fi input view is needed, it skips this screen and
     * opens the BLE instruction flow. A null interceptor or null args falls through to opening
     * this activity.
     */
    public static void gotoWiFiInfoActivity(BaseBindActivity context, DevProductBean productBean, IWiFiInputActivityInterceptor wiFiInputActivityInterceptor) {
        if (wiFiInputActivityInterceptor != null) {
            DevGuideArgsBean args = wiFiInputActivityInterceptor.getArgs();
            if (args != null && !args.isNeedWiFiInputView()) {
                InstructionActivity.goWithBle(context, productBean);
                return;
            }
        }

        context.startActivityByDevProBean(WiFiInfoActivity.class, productBean);
    }

    /**
     * Opens this activity directly, without checking an interceptor.
     */
    public static void gotoWiFiInfoActivity1(BaseBindActivity context, DevProductBean productBean) {
        context.startActivityByDevProBean(WiFiInfoActivity.class, productBean);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wi_fi_info;
    }

    @Override
    protected void initUI() {
        setTopTitle(getResources().getString(R.string.dev_add_device));
        ssid = (TextView) findViewById(R.id.ssid);
        is5g = (TextView) findViewById(R.id.is5g);
        password = findViewById(R.id.pass);
        emptypass = findViewById(R.id.emptypass);
        rem_pass = (CheckBox) findViewById(R.id.remeber);
        next_btn = (Button) findViewById(R.id.bind_next);
        next_btn.setOnClickListener(new View.OnClickListener() {
            // Per-listener timestamp: a second click within 200 ms of the last accepted one is
            // dropped, so next() cannot fire twice from a double tap.
            long lastClick = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick < 200) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                next();
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // On a 5G network the button is left as process5GWiFi set it, since next() routes
                // 5G to a dialog anyway.
                if (is5gWiFi) {
                    return;
                }
                isNormalPass = false;
                if (Util.isChineseChar(charSequence.toString())) {
                    tips(getResources().getString(R.string.dev_wifi_pass_no_chinese));
                    next_btn.setEnabled(false);
                } else {
                    next_btn.setEnabled(true);
                }

                // Later checks override earlier ones, so the last matching rule wins. For example,
                // "abcde" (5 chars) disables the button; an empty text enables it only if the
                // emptypass checkbox itself is disabled; 8 or more characters enable it and mark
                // the password as normal.
                if (charSequence == null || (charSequence.length() < 8 && charSequence.length() != 0)) {
                    next_btn.setEnabled(false);
                } else {
                    if (charSequence.length() == 0) {
                        next_btn.setEnabled(!emptypass.isEnabled());
                    } else {
                        next_btn.setEnabled(true);
                        isNormalPass = true;
                    }
                }

                // A Wi-Fi link is required whatever the text, so this runs after the length rules.
                if (!Util.isWifiConnected(baseActivity)) {
                    next_btn.setEnabled(false);
                }
                String passStr = charSequence.toString();
                // passString keeps the last non-empty text, so clearing the field does not erase
                // it.
                if (!TextUtils.isEmpty(passStr)) {
                    passString = passStr;
                }
                // With the no-password box checked, the button is forced back on after every rule
                // above.
                if (isNoPass) {
                    next_btn.setEnabled(isNoPass);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        password.setFilters(new InputFilter[]{new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Logc.d("-start-" + start + "-end-" + end + "-dstart-" + dstart + "-dend-" + dend);
                // Rejects the whole inserted chunk by returning an empty replacement when it
                // contains a Chinese character. A paste that mixes allowed and Chinese characters
                // is dropped entirely.
                if (Util.isChineseChar(source.toString())) {
                    tips(getResources().getString(R.string.dev_wifi_pass_no_chinese));
                    return "";
                }
                return source;
            }
        }});

        emptypass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing the text here also runs onTextChanged with an empty value, so the
                // button state is recomputed there too.
                isNoPass = isChecked;
                password.setEnabled(!isChecked);
                password.setText("");
                password.setHint(isChecked ? "" : getString(R.string.dev_bindding_input_password));
                // When there is no usable Wi-Fi, the button is not turned on by checking this box.
                if (!isNoWiFi) {
                    next_btn.setEnabled(isChecked);
                }

            }
        });
    }

    /**
     * Request code passed with the location-settings intent, and matched when that screen returns.
     */
    private int SETTING_GPS = 3;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is handled. After the user leaves location settings, a toast is
        // shown if location is still off.
        if (SETTING_GPS == requestCode) {
            if (!com.dev.bind.ui.util.Util.isLocationEnabled(this)) {
                tips(getString(R.string.failed_open_gps_text));
            } else {
                Logc.i("============ 打开定位成功");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (ssid != null) {
            // Reads the SSID on each resume, so a network the user switched to in system settings
            // appears on return. The "unknown ssid" placeholder is ignored, case-insensitively.
            String currentSsid = WifiUtil.getSSid(WiFiInfoActivity.this);
            if (!TextUtils.isEmpty(currentSsid) && !currentSsid.equalsIgnoreCase("unknown ssid")) {
                ssid.setText(currentSsid);

                // Dereferences wiFiSsidSDK, so initData must already have run. A saved password
                // for this SSID is prefilled only when one exists.
                String savedPasssword = wiFiSsidSDK.getSavedPassword(currentSsid);
                if (!TextUtils.isEmpty(savedPasssword)) {
                    password.setText(savedPasssword);
                }
            }
        }

        // Re-evaluates the band from the cached scan results for currentSsid.
        did5GWiFi();

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onPause, so the receiver is registered only while the
        // activity is resumed.
        registerReceiver(networkStateReceiver, filter);

        // Runs the same check as the receiver straight away, so a link that is already up does not
        // wait for a broadcast.
        if (WifiUtil.isWifiConnected(this)) {
            Logc.d("Network connected on resume, start getting module configs.");
            startGetModuleConfig();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start; while location is off, the user is sent to location settings,
        // and onActivityResult reports the outcome.
        if (!com.dev.bind.ui.util.Util.isLocationEnabled(this)) {
            tips(getString(R.string.please_open_gps_text));
            gotoGpsSetting();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each helper is nulled after release, so when onPause already released it on finishing,
        // this block does nothing.
        if (wifiUtil != null) {
            wifiUtil.unregister();
            wifiUtil = null;
        }

        if (wiFiSsidSDK != null) {
            wiFiSsidSDK.release();
            wiFiSsidSDK = null;
        }
        // Clearing the flag before wake() makes the wake thread notify once and exit, and the ping
        // thread return on its re-check.
        pingRunning = false;
        wake();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases helpers early when the activity is finishing, rather than waiting for
        // onDestroy.
        if (isFinishing()) {
            if (wifiUtil != null) {
                wifiUtil.unregister();
                wifiUtil = null;
            }

            if (wiFiSsidSDK != null) {
                wiFiSsidSDK.release();
                wiFiSsidSDK = null;
            }
            pingRunning = false;
            wake();
        }
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void initData() {


        wifiUtil = new WifiUtils(this);
        wiFiSsidSDK = new WiFiSsidSDK(this);
        // Callback that sets every field from the SDK's view of the current network.
        wiFiSsidSDK.getWiFiInfo(new OnWiFiStateListener() {
            @Override
            public void onWiFiChange(WiFiBean wiFiBean) {
                // A null bean leaves the name and password fields disabled, and the flags keep
                // their previous values.
                if (wiFiBean == null) {
                    password.setEnabled(false);
                    ssid.setEnabled(false);
                    return;
                }
                boolean isUnknownWifi = false;
                // An empty SSID, or one containing "unknown", counts as no usable network.
                if (TextUtils.isEmpty(wiFiBean.getSsid()) || wiFiBean.getSsid().contains("unknown")) {
                    password.setEnabled(false);
                    ssid.setEnabled(false);
                    isNoWiFi = true;
                    isUnknownWifi = true;
                    ssid.setTextColor(ContextCompat.getColor(WiFiInfoActivity.this, R.color.bind_text_device_code_gray));

                } else {
                    password.setEnabled(true);
                    ssid.setEnabled(true);
                    isNoWiFi = false;
                    ssid.setTextColor(ContextCompat.getColor(WiFiInfoActivity.this, android.R.color.black));
                }

                // Unchecking the box clears the password field through its listener. The bean's
                // password is written later in this method, so that clear does not wipe it.
                emptypass.setChecked(false);
                // Overrides the SSID-based result: with Wi-Fi switched off isNoWiFi is true,
                // otherwise it equals the unknown-network result.
                if (!wifiUtil.isWiFiEnable()) {
                    password.setEnabled(false);
                    isNoWiFi = true;
                    ssid.setTextColor(ContextCompat.getColor(WiFiInfoActivity.this, R.color.bind_text_device_code_gray));
                } else {
                    password.setEnabled(true);
                    isNoWiFi = isUnknownWifi;
                    ssid.setTextColor(ContextCompat.getColor(WiFiInfoActivity.this, android.R.color.black));
                }

                String ssidString = wiFiBean.getSsid();
                if ((!TextUtils.isEmpty(ssidString)) && (!ssidString.equalsIgnoreCase("unknown ssid"))) {
                    ssid.setText(ssidString);
                }
                // Stored for did5GWiFi lookups, even when it is the unknown placeholder.
                currentSsid = wiFiBean.getSsid();
                passString = wiFiBean.getPassword();
                password.setText(passString);

                // Triggers a reachability check only if the device's current SSID matches this
                // bean.
                pingInternet(wiFiBean.getSsid());
                process5GWiFi(wiFiBean);

                // Runs last so the "change Wi-Fi" prompt replaces any SSID text written above.
                if (isUnknownWifi) {
                    ssid.setText(R.string.dev_change_wifi);
                    is5g.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Only before Lollipop does this start a scan to learn the band, since
        // WifiInfo.getFrequency is read on newer versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            // Each result list is merged into wifiMap, and the band is re-checked once data
            // exists.
            wifiUtil.setOnWiFiListListener(list -> {
                if ((null != list) && (!list.isEmpty())) {
                    for (ScanResult sr : list) {
                        wifiMap.put(sr.SSID.toUpperCase(), sr);
                    }
                    did5GWiFi();
                }
            });
            wifiUtil.startScan(true);
        }

        // Initial value before the Wi-Fi callback sets it. The ping thread starts here and then
        // waits for its first wake.
        isNoWiFi = !wifiUtil.isWiFiEnable();
        pingThread = new Thread(pingRunnable);
        pingThread.start();
    }

    private void did5GWiFi() {
        // Does nothing until currentSsid is set and a scan result for it, matched
        // case-insensitively, exists in wifiMap.
        if (!TextUtils.isEmpty(currentSsid)) {
            ScanResult scanResult = wifiMap.get(currentSsid.toUpperCase());
            if (null != scanResult) {
                int frequency = scanResult.frequency;
                boolean is24Ghz = WifiUtil.is24GHzWifi(frequency);
                is5gWiFi = !is24Ghz;
                // Posts to the main looper so that the view changes run on the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (is24Ghz) {
                        is5g.setVisibility(View.INVISIBLE);
                        next_btn.setText(getString(R.string.next));
                    } else {
                        next_btn.setText(getString(R.string.next));
                        // A 5G network enables Next, because next() then shows the 5G warning
                        // dialog instead of proceeding.
                        next_btn.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Last known password, set from the SDK bean or from non-empty typed text.
     */
    private String passString;

    private void process5GWiFi(WiFiBean wiFiBean) {

        WifiInfo connWifi = WifiUtil.getWiFiInfo(baseActivity);
        // A missing WifiInfo or an empty BSSID is treated as not connected. isConnWiFi false makes
        // next() open Wi-Fi settings.
        if (null == connWifi || TextUtils.isEmpty(connWifi.getBSSID())) {
            is5g.setVisibility(View.INVISIBLE);
            ssid.setText(R.string.dev_change_wifi);
            is5g.setVisibility(View.INVISIBLE);
            next_btn.setText(getString(R.string.next));

            isConnWiFi = false;
            return;
        }
        isConnWiFi = true;
        // Stays 0 when, before Lollipop, no scan result matches the SSID.
        int frequency = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frequency = connWifi.getFrequency();
        } else {
            ScanResult scanResult = wifiMap.get(wiFiBean.getSsid().toUpperCase());
            if (null != scanResult) {
                frequency = scanResult.frequency;
            }
        }
        boolean is24Ghz = WifiUtil.is24GHzWifi(frequency);
        // Enables Next for an empty password only when the no-password box is checked, or for a
        // password of at least 8 characters. Otherwise the button state is left unchanged.
        if (TextUtils.isEmpty(wiFiBean.getPassword()) && emptypass.isChecked()) {
            next_btn.setEnabled(true);
        }
        if (!TextUtils.isEmpty(wiFiBean.getPassword()) && wiFiBean.getPassword().length() >= 8) {
            next_btn.setEnabled(true);
        }

        is5gWiFi = !is24Ghz;
        if (is24Ghz) {
            is5g.setVisibility(View.INVISIBLE);
            next_btn.setText(getString(R.string.next));
        } else {
            next_btn.setText(getString(R.string.next));

            next_btn.setEnabled(true);
        }

    }

    private void next() {
        // The checks run in a fixed order: no usable Wi-Fi, then no internet, then 5G warning,
        // then not connected, then continue. The first one that applies stops the rest.
        if (isNoWiFi) {
            tips(getString(R.string.dev_change_wifi_cur));
            return;
        }
        if (!itHasInter) {
            tips(getString(R.string.no_inter_txt));
            return;
        }
        if (is5gWiFi) {
            show5Gtips();
            return;
        }

        if (!isConnWiFi) {
            gotoWiFiSetting();
        } else {
            gotoNextActivity();
        }

    }

    private void gotoNextActivity() {
        // The SSID is read from the label. The unknown-network prompt text cannot get here,
        // because isNoWiFi stops next() first.
        String ssidstr = ssid.getText().toString();
        String pass = password.getText().toString();
        if (Util.isChineseChar(pass)) {
            tips(getResources().getString(R.string.dev_wifi_pass_no_chinese));
            return;
        }
        boolean isSave = rem_pass.isChecked();
        // The password is saved only when "remember" is checked and it has at least 8 characters,
        // so empty passwords are never stored.
        if (isSave && pass.length() >= 8) {
            wiFiSsidSDK.save(ssidstr, pass);
        }
        productBean.setWiFiBean(new WiFiBean<>(ssidstr, pass));
        jumpToNextActivity();
    }

    private void jumpToNextActivity() {
        // Disabled before launching, so the button cannot start the next screen again while this
        // one closes.
        next_btn.setEnabled(false);
        InstructionActivity.goWithWiFi(this, productBean);
        closeActivity();
    }


    /**
     * Public method taking a View, matching the signature of an XML onClick handler.
     */
    public void onWiFiSetting(View view) {
        gotoWiFiSetting();
    }

    private void pingInternet(final String ssid) {
        final String ip = IpUtils.getLocalIP(this);
        if (ip == null || ip.equalsIgnoreCase("0.0.0.0")) {
            return;
        }
        Logc.e("##uu##tortanex" + ",ping " + ssid + ",ip:" + ip);

        String currSsid = WifiUtil.getSSid(baseActivity);
        if (currSsid != null && currSsid.equalsIgnoreCase(ssid)) {
            wake();
        }
    }

    // Wakes the ping thread; a running waker is interrupted instead of starting a new one.
    private void wake() {
        // The existing wake thread is waiting on the lock. Interrupting it makes it loop and call
        // notifyAll again.
        if (wake != null) {
            wake.interrupt();
            return;
        }

        wake = new Thread(() -> {
            synchronized (lock) {
                // On each pass it notifies, then waits again while pingRunning is true. Once
                // pingRunning is false, the next pass notifies and exits.
                while (true) {
                    lock.notifyAll();
                    if (pingRunning) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    break;
                }
            }
        }, "switchMode-");
        wake.start();
    }

    public void gotoGpsSetting() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result returns to onActivityResult under SETTING_GPS.
        startActivityForResult(intent, SETTING_GPS);
    }

    private void show5Gtips() {
        // Confirming continues on the 5G network through gotoNextActivity, and cancelling opens
        // Wi-Fi settings.
        showDlg(getString(R.string.txt_goon), getString(R.string.txt_sw_net), getString(R.string.txt_5g_tips), new BaseAbstractDialog.CommonDialogCallBack() {
            @Override
            public void onCancelClick() {
                gotoWiFiSetting();
            }

            @Override
            public void onConfirmClick(String... str) {
                gotoNextActivity();
            }
        });
    }

    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All three network actions share one check: any broadcast seen while Wi-Fi is
            // connected triggers the config fetch.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    if (WifiUtil.isWifiConnected(WiFiInfoActivity.this)) {
                        Logc.d("Network connected, start getting module configs.");
                        startGetModuleConfig();
                    }
                    break;
            }
        }
    };

    private void fillSSidAndPassword() {
        // Fills both fields only for a real SSID. A null bean or the unknown placeholder leaves
        // them unchanged.
        wiFiSsidSDK.getWiFiInfo((wiFiBean) -> {
            if (null == wiFiBean) {
                return;
            }
            String ssidString = wiFiBean.getSsid();

            if ((!TextUtils.isEmpty(ssidString)) && (!ssidString.equalsIgnoreCase("unknown ssid"))) {
                ssid.setText(ssidString);
                passString = wiFiBean.getPassword();
                password.setText(passString);
            }
        });
    }

    private void startGetModuleConfig() {
        // Fetches only for AP-module products that have no cached AP password, so repeated
        // broadcasts do not repeat the request.
        if (productBean == null) {
            return;
        }
        if (!ModuleCode.ModuleId.isApModule(productBean.getModuleId())) {
            return;
        }
        if (AppCache.getApPassword(productBean.getProductId()) != null) {
            Logc.d("Ap password already in cache.");
            return;
        }

        IHeTHttpApi heTHttpApi = new SampleHeTHttpApi();
        // The product's radio-cast name is used as the key for the value lookup.
        heTHttpApi.getHetValueForKey(productBean.getRadioCastName(), new IHttpCallback<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onResponse(String result) {
                // A null result is cached as an empty string, so the cache check finds a value and
                // the fetch is not repeated.
                if (result == null) {
                    result = "";
                }
                Logc.d("Got AP password, saving to cache.");
                // Save AP password to cache.
                AppCache.saveApPassword(productBean.getProductId(), result);
            }

            // Nothing is cached on failure, so the next connected event tries again.
            @Override
            public void onFailed(int code, Throwable e) {

            }
        });
    }
}
