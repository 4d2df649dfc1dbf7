/*
 * Shows a pull-to-refresh list of device products fetched from BindDataSDK, with a QR-scan icon in
 * the title bar and a no-data panel. initUI wires the scan icon, the list, the reload button and
 * an IndexViewService. Both pull-to-refresh and the reload button call getAllData. On success,
 * processDatas flattens the response into mData, which is shared with the adapter; on failure the
 * no-data panel is shown. onStart sets the refresh indicator and posts a five-second runnable that
 * stops it, and onDestroy removes that runnable.
 */
package com.dev.bind.ui.activity;

import android.Manifest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.adpter.SimpleMainAdapter;
import com.dev.bind.ui.activity.index.IndexViewService;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.bind.sdk.BindDataSDK;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.module.util.Logc;
import com.calsalio.recyclerview.BaseRefreshHeader;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.manager.RefreshLoadingManager;

import java.util.ArrayList;
import java.util.List;

public class SimpleMainActivity extends BaseBindActivity {

    private XRecyclerView xRecyclerView;

    private SimpleMainAdapter simpleMainAdapter;

    /**
     * Backing list shared with the adapter; processDatas clears and refills this same instance
     * rather than replacing it.
     */
    private List<DevProductBean> mData = new ArrayList<>();

    private View nodata_view;
    private View simple_main_view;
    private TextView nodata_text;
    private Button reload_btn;

    private IndexViewService viewService;

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_main;
    }

    @Override
    protected void initUI() {
        setTopTitle(getString(R.string.indexbindactivity_title_name));
        // On API 23 and above the camera permission is requested at runtime before the scanner
        // opens; on older versions the scanner opens directly. Either way decoded results go to
        // QrCodeSDK.
        setRightIcon(R.mipmap.qr_code_icon, v -> {
            //相机权限申请申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                RxPermissions.getInstance(AppDelegate.getAppContext()).request(Manifest.permission.CAMERA).subscribe(grant -> {
                    if (grant) {
                        Logc.i("@@@@@@@@@@@@@相机权限:申请成功");
                        QrCodeScanActivity.startQrScan(baseActivity, result -> QrCodeSDK.getInstance().onQrDecode(result), false);
                    } else {
                        Logc.e("@@@@@@@@@@@@@相机权限:申请失败");
                    }
                });
            } else {
                QrCodeScanActivity.startQrScan(baseActivity, result -> QrCodeSDK.getInstance().onQrDecode(result), false);
            }

        });

        initListView();

        nodata_view = findViewById(R.id.nodata_view);
        nodata_text = (TextView) findViewById(R.id.nodata_text);
        reload_btn = (Button) findViewById(R.id.reload_btn);
        simple_main_view = findViewById(R.id.simple_main_view);
        reload_btn.setOnClickListener(v -> {
            getAllData();
        });

        // The item click listener reads this field when a click happens, so it must be assigned
        // before the list receives input.
        viewService = new IndexViewService(this);
        viewService.qrcodeService();
    }

    /**
     * Bound to the main looper so delayed callbacks touch views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private void initListView() {
        xRecyclerView = (XRecyclerView) findViewById(R.id.simple_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        xRecyclerView.setLayoutManager(layoutManager);
        simpleMainAdapter = new SimpleMainAdapter(mContext, R.layout.simple_main_item);
        simpleMainAdapter.setListAll(mData);
        xRecyclerView.setAdapter(simpleMainAdapter);
        simpleMainAdapter.setOnItemClickListener((view1, data, i) -> {
            if (data == null) {
                return;
            }
            if (data instanceof DevProductBean) {
                viewService.gotoNextActivity((DevProductBean) data);
            }
        });
        if (RefreshLoadingManager.getManager().getCusRefreshHeader(this) != null) {
            xRecyclerView.setRefreshHeader((BaseRefreshHeader) RefreshLoadingManager.getManager().getCusRefreshHeader(this));
        }

        initRefresh();
    }

    private void initRefresh() {
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                getAllData();
            }

            @Override
            public void onLoadMore() {
                // Load-more is disabled below; if it were enabled, this only ends the loading
                // footer after one second without fetching anything.
                mHandler.postDelayed(() -> xRecyclerView.loadMoreComplete(), 1000);
            }
        });
        xRecyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Switches between the list and the empty panel; callers may overwrite the default text
     * afterwards, as getAllData does with the API warning.
     */
    private void nodata(boolean nodata) {
        if (nodata) {
            simple_main_view.setVisibility(View.GONE);
            nodata_view.setVisibility(View.VISIBLE);
            nodata_text.setText(R.string.index_no_data);
        } else {
            nodata_view.setVisibility(View.GONE);
            simple_main_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    private void getAllData() {
        // Both callbacks stop the refresh indicator first, so the spinner does not stay visible
        // after either a response or an error.
        BindDataSDK.getInstance().getDeviceList(devAllBeanResp -> {

            if (xRecyclerView != null) {
                xRecyclerView.refreshComplete();
            }
            // A non-zero code shows the empty panel with the API warning text in place of the
            // default no-data text.
            if (devAllBeanResp.getCode() != 0) {
                nodata(true);
                nodata_text.setText(R.string.api_warm_txt);
                return;
            }
            if (devAllBeanResp == null || devAllBeanResp.getData() == null || devAllBeanResp.getData().getDeviceTypeVos() == null) {

            } else {
                DevAllBean allBean = devAllBeanResp.getData();
                processDatas(allBean);
            }

        }, throwable -> {
            // A thrown error shows the empty panel with the default no-data text.
            throwable.printStackTrace();
            if (xRecyclerView != null) {
                xRecyclerView.refreshComplete();
            }
            nodata(true);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (xRecyclerView != null) {
            xRecyclerView.setRefreshing(true);
        }
        // Fallback that stops the indicator after 5 * 1000 = 5000 ms in case no response arrives.
        // Each onStart replaces this field, so onDestroy removes only the most recent runnable.
        delay = () -> {
            if (xRecyclerView != null) {
                xRecyclerView.refreshComplete();
            }
        };
        mHandler.postDelayed(delay, 5 * 1000);
    }

    private Runnable delay;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null && delay != null) {
            mHandler.removeCallbacks(delay);
        }
    }

    /**
     * Flattens the products of every device type into mData, skipping types whose id is 0. For
     * example, types with ids 0, 3 and 5 holding 1, 2 and 0 products leave mData with the 2
     * products of type 3. A null or empty type list leaves mData and the views untouched.
     */
    private void processDatas(DevAllBean allBean) {
        if (allBean != null) {
            List<DevTypeIdBean> mDatas = allBean.getDeviceTypeVos();
            if (mDatas != null && !mDatas.isEmpty()) {
                mData.clear();
                for (DevTypeIdBean bean : mDatas) {
                    if (bean.getDeviceTypeId() == 0) {
                        continue;
                    }
                    List<DevProductBean> product = bean.getProduct();
                    if (product != null && !product.isEmpty()) {
                        mData.addAll(product);
                    }
                }
                simpleMainAdapter.setListAll(mData);
                // When no type yields products, the adapter receives the empty list but view
                // visibility stays as it was.
                if (mData.isEmpty()) {

                } else {
                    nodata(false);
                }
            }
        }
    }

}
