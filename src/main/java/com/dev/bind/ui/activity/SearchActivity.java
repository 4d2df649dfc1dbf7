/*
 * Hosts the product search view for adding a device and, like the main bind page, offers a QR scan
 * that asks for camera permission first. A chosen search result goes to IndexViewService, which
 * moves on to the next page. A bind-status event registered in onCreate may finish the page, and
 * the registration is removed in onPause once the page is finishing.
 */
package com.dev.bind.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.index.IndexViewService;
import com.dev.bind.ui.activity.qr.OnQrScanListener;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.CustomSettings;
import com.dev.bind.ui.view.search.SearchView;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.module.util.Logc;

import rx.functions.Action1;

/**
 * Description: <p>
 * 样品列表搜索activity
 */

public class SearchActivity extends BaseBindActivity {

    private SearchView searchView;
    private IndexViewService viewService;

    @Override
    protected void initUI() {
        setTopTitle("添加设备");
        // The two-argument startQrScan sets isScanOverAndFinish true, so this scanner closes after
        // every result, accepted or not, unlike the main page's scanner.
        setRightIcon(R.mipmap.qr_code_icon, v -> {
            if(Build.VERSION.SDK_INT >= 23) {
                RxPermissions.getInstance(AppDelegate.getAppContext())
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean granted) {
                                if (granted) {
                                    Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                                    QrCodeScanActivity.startQrScan(baseActivity, new OnQrScanListener() {
                                        @Override
                                        public boolean onQrResult(String code) {
                                            return QrCodeSDK.getInstance().onQrDecode(code);
                                        }
                                    });
                                } else {
                                    Logc.e("@@@@@@@@@@@@@相机权限:申请失败");
                                }
                            }
                        });
            } else {
                QrCodeScanActivity.startQrScan(baseActivity, result -> QrCodeSDK.getInstance().onQrDecode(result));
            }
        });
        searchView = (SearchView) findViewById(R.id.search_view);
        // The click lambda reads viewService only when fired, after the next line has assigned it.
        searchView.setOnSearchItemClick(bean -> viewService.gotoNextActivity(bean));
        viewService = new IndexViewService(this);
    }

    /**
     * Left empty: this page loads nothing up front.
     */
    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RxManage.getInstance().register("rx.event.bind.status", o -> {
            Logc.d("Recv RX_EVENT_BIND_STATUS, status="+o);
            if(o instanceof Integer) {
                int status = (int)o;
                // Only CustomSettings decides here; the deprecated
                // MainBindActivity.finishAfterBindSuccess flag is not checked.
                if(0 == status && CustomSettings.isFinishMainBindActivityOnBindSuccess()) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering only when finishing keeps bind-status handling alive while the scanner is
        // on top.
        if(isFinishing()) {
            Logc.d("Unregistering RX_EVENT_BIND_STATUS");
            RxManage.getInstance().unregister("rx.event.bind.status");
        }
    }
}
