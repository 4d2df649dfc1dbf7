/*
 * Shows the device-type menu for binding, loaded from BindDataSDK after a storage-permission
 * request, and offers a QR scan entry, a search entry and a reload button. initUI wires the views,
 * the menu and IndexViewService. initData then fetches the device list and switches between the
 * menu area and an empty-state view. getDataList is a quieter reload used by the menu and the
 * reload button. A bind-status event registered in onCreate can finish the page, and that
 * registration is dropped in onPause once the page is finishing.
 */
package com.dev.bind.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.index.IMenuView;
import com.dev.bind.ui.activity.index.IndexViewService;
import com.dev.bind.ui.activity.index.MenuView;
import com.dev.bind.ui.activity.index.callback.OnProductItemLongClick;
import com.dev.bind.ui.base.BaseBindActivity;
import com.dev.bind.ui.util.CustomSettings;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.bean.device.DevAllBean;
import com.calsalio.bind.bean.device.DevTypeIdBean;
import com.calsalio.bind.sdk.BindDataSDK;
import com.calsalio.bind.sdk.QrCodeSDK;
import com.calsalio.module.util.Logc;

import java.util.List;

import rx.functions.Action1;

/***
 * 设备绑定主页面
 * */
public class MainBindActivity extends BaseBindActivity {
    private View ll_bind_scanning;
    private EditText search_edit;
    private TextView nodata_text;
    private View nodata_view;
    private Button reload_btn;

    private IndexViewService viewService;
    private IMenuView menuView;
    /**
     * Storage permissions requested by getPermissions before the first device-list load.
     */
    public static String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    /**
     * Bind success 设置了这个为true的时候Finish MainBindActivity,默认为false.
     * 默认会根据绑定成功之后对应的配置来决定是否Finish MainBindActivity
     * 这个只作为兼容之前的方式留着
     */
    @Deprecated
    public static boolean finishAfterBindSuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status 0 is treated as bind success. The page finishes only when the deprecated static
        // flag or CustomSettings asks for it, and a non-Integer payload is only logged.
        RxManage.getInstance().register("rx.event.bind.status", o -> {
            Logc.d("Recv RX_EVENT_BIND_STATUS, status="+o);
            if(o instanceof Integer) {
                int status = (int)o;
                if(0 == status && (finishAfterBindSuccess || CustomSettings.isFinishMainBindActivityOnBindSuccess())) {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering only when finishing keeps the listener alive across ordinary pauses, such
        // as while the scanner or search page is on top, so a bind completed there can still close
        // this page.
        if(isFinishing()) {
            Logc.d("Unregistering RX_EVENT_BIND_STATUS");
            RxManage.getInstance().unregister("rx.event.bind.status");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_index_bind;
    }

    @Override
    protected void initUI() {
        setTopTitle(getString(R.string.indexbindactivity_title_name));
        // Below API 23 the camera permission needs no runtime grant, so the scanner opens
        // directly. isFinish false leaves finishOnlyOnListenerSuccess false, so a code rejected by
        // QrCodeSDK keeps the scanner open with its retry dialog, while an accepted code closes
        // it.
        setRightIcon(R.mipmap.qr_code_v4_icon, v -> {
            if(Build.VERSION.SDK_INT >= 23) {
                RxPermissions.getInstance(AppDelegate.getAppContext())
                        .request(Manifest.permission.CAMERA)
                        .subscribe(granted -> {
                            if (granted) {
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
        search_edit = ((EditText) this.findViewById(R.id.search_edit));
        nodata_text = this.findViewById(R.id.nodata_text);
        nodata_view = this.findViewById(R.id.nodata_view);
        reload_btn = this.findViewById(R.id.reload_btn);
        ll_bind_scanning = this.findViewById(R.id.ll_bind_scanning);
        // Reload goes through getDataList, which leaves the screen unchanged when the result is an
        // error or an empty list.
        reload_btn.setOnClickListener(v -> getDataList());
        search_edit.setOnClickListener(v -> startActivity(new Intent(this, SearchActivity.class)));  //转到搜索页
        menuView = new MenuView();


        menuView.initView(this);
        // 菜单项点击事件
        menuView.setMenuItemClick(o -> getDataList());
        // 产品项点击事件
        menuView.setProductItemClick(productBean -> {
            // 跳转到对应的页面
            viewService.gotoNextActivity(productBean);
        });

        // menuView was just created as a MenuView, so this branch always runs here and hands over
        // the listener's current value.
        if (menuView instanceof MenuView) {
            Logc.d("Set menu on long click listener");
            ((MenuView)menuView).setOnProductItemLongClickListener(productItemLongClickListener);
        } else {
            Logc.d("Not instance of MenuView, skipped set on long click listener.");
        }

        // Created after the menu callbacks that use it; they only read it on a click, by which
        // time it is set. initData also calls it, so initUI has to run first.
        viewService = new IndexViewService(this);
    }

    /**
     * Shows exactly one of the empty-state view and the menu container; true shows the empty
     * state.
     */
    private void nodata(boolean yes) {
        if (yes) {
            ll_bind_scanning.setVisibility(View.GONE);
            nodata_view.setVisibility(View.VISIBLE);
        } else {
            nodata_view.setVisibility(View.GONE);
            ll_bind_scanning.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // The grant result is ignored, so loading starts whether or not storage access was
        // granted; below API 23 the value is null.
        getPermissions(yes -> {
            showLoading();
            BindDataSDK.getInstance().getDeviceList(data -> {
                        hideLoading();
                        if (data == null) {
                            nodata(true);
                            return;
                        }
                        // On code 0, blacklisted products are removed before the menu sees the
                        // list. A pending mSubTitle is applied once and then cleared, so later
                        // reloads don't select it again.
                        if (data.getCode() == 0 && null != data.getData()) {
                            CustomSettings.removeBlackListProducts(data.getData().getDeviceTypeVos());
                            if (null != data.getData().getDeviceTypeVos() && null != menuView) {
                                menuView.loadData(data.getData().getDeviceTypeVos());
                                if (null != mSubTitle) {
                                    menuView.setSpeciaItem(mSubTitle);
                                    mSubTitle = null;
                                }
                            }
                        }

                        // The empty state follows what the menu holds, so after an error code,
                        // previously loaded items keep the menu visible.
                        if (null != menuView) {
                            nodata(menuView.isEmpty());
                        }
                        // Any non-zero code puts the API warning text on the empty-state view.
                        if (data.getCode() != 0) {
                            nodata_text.setText(R.string.api_warm_txt);
                        }
                    }
                    , throwable -> {
                        // On failure only the loading indicator is cleared, and the menu and
                        // empty-state views keep their previous state.
                        if (throwable != null) {
                            throwable.printStackTrace();
                            com.calsalio.log.Logc.e("###vvv======throwable>" + throwable.getMessage());
                        }
                        hideLoading();
                    }
            );
        });

        // Called without waiting for the permission result or the device list.
        viewService.qrcodeService();
    }

    /**
     * 重新获取设备列表，展示设备到设备列表
     */
    private void getDataList() {
        // Unlike initData, there is no loading indicator and no permission request. Each early
        // return (null response, non-zero code, null data, empty list) leaves the menu and empty
        // state as they were. Only a non-empty list reloads the menu and hides the empty view.
        BindDataSDK.getInstance().getDeviceList(data -> {
                    if (data == null || data.getCode() != 0) {
                        return;
                    }
                    DevAllBean ret = data.getData();
                    if (ret == null) {
                        return;
                    }

                    CustomSettings.removeBlackListProducts(ret.getDeviceTypeVos());

                    List<DevTypeIdBean> list = ret.getDeviceTypeVos();
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    if (menuView != null) {
                        com.calsalio.log.Logc.e("=================getDataList==>size:" + list.size());
                        menuView.loadData(list);
                        if (null != mSubTitle) {
                            menuView.setSpeciaItem(mSubTitle);
                            mSubTitle = null;
                        }
                    }

                    nodata(false);
                },
                Throwable::printStackTrace);    //异步

    }

    /**
     * Passes the RxPermissions result to action1 on API 23 and above, or null below it; a null
     * action1 is skipped.
     */
    private void getPermissions(final Action1<Boolean> action1) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions.getInstance(this).request(permissions).subscribe(aBoolean -> {
                if (null != action1) {
                    action1.call(aBoolean);
                }
            });
        } else {
            if (null != action1) {
                action1.call(null);
            }
        }
    }


    /**
     * 产品点击长按事件
     */
    protected OnProductItemLongClick productItemLongClickListener;

    /**
     * The value reaches the MenuView only in initUI, so a listener set after initUI never reaches
     * the menu.
     */
    public void setOnProductItemLongClickListener(OnProductItemLongClick onProductItemLongClickListener) {
        this.productItemLongClickListener = onProductItemLongClickListener;
    }
}
