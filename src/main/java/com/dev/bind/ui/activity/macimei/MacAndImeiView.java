/*
 * Lets the user type a device MAC or IMEI and, once accepted, passes the product on to
 * ScanAndBindActivity. The constructor fetches any IDirectCalback registered for the product id
 * and then binds views from the activity, so it must be built after that layout is set. A text
 * watcher enables the connect button only for input that the validator or that callback accepts.
 * The click handler copies the input into productBean and a ModuleBean, starts the next screen and
 * finishes this one.
 */
package com.dev.bind.ui.activity.macimei;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dev.bind.ui.R;
import com.dev.bind.ui.activity.ScanAndBindActivity;
import com.dev.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.bind.util.MacAndImeiUtil;
import com.calsalio.module.api.service.ProServiceApi;
import com.calsalio.module.api.service.impl.IDirectCalback;
import com.calsalio.module.bean.ModuleBean;

public class MacAndImeiView {
    private BaseBindActivity activity;
    private DevProductBean productBean;
    private IDirectCalback directCalback;

    private EditText macImeiEdit;
    private Button go_conn_ap;

    private String mMac, mImei;

    private View view;

    public MacAndImeiView(BaseBindActivity activity, DevProductBean productBean) {
        this.activity = activity;
        this.productBean = productBean;
        if (productBean != null)
            directCalback = (IDirectCalback) ProServiceApi.getService(productBean.getProductId());
        initView();
    }

    private void initView() {
        view = activity.findViewById(R.id.macimei_id);
        macImeiEdit = (EditText) activity.findViewById(R.id.macandimei);
        go_conn_ap = (Button) activity.findViewById(R.id.go_conn_ap);
        // Stays disabled until the text watcher sees valid input.
        go_conn_ap.setEnabled(false);

        go_conn_ap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String macImeiStr = macImeiEdit.getText().toString();
                if (TextUtils.isEmpty(macImeiStr))
                    return;
                // Length picks the field: 12 characters are stored as the MAC and 15 as the IMEI.
                // Any other length sets neither unless the callback accepts the input below.
                if (macImeiStr.length() == 12) {
                    productBean.setDeviceMacAddr(macImeiStr);
                }
                if (macImeiStr.length() == 15) {
                    productBean.setImei(macImeiStr);
                }
                ModuleBean moduleBean = new ModuleBean<>();
                moduleBean.setModuleId(productBean.getModuleId());
                moduleBean.setBindType(productBean.getBindType());
                moduleBean.setDevMacAddr(productBean.getDeviceMacAddr());
                moduleBean.setProductId(productBean.getProductId());
                moduleBean.setImei(productBean.getImei());
                // Runs after the ModuleBean copy, so an accepted string overrides the IMEI in both
                // beans, even when it was already stored as a MAC.
                if (directCalback != null && directCalback.onDirectInterceptor(macImeiStr)) {
                    productBean.setImei(macImeiStr);
                    moduleBean.setImei(macImeiStr);
                }
                productBean.setData(moduleBean);
                activity.startActivityByDevProBean(ScanAndBindActivity.class, productBean);
                activity.finish();
            }
        });

        macImeiEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence)) {
                    go_conn_ap.setEnabled(false);
                    return;
                }

                if (MacAndImeiUtil.isMacAndImeiStr(charSequence.toString())) {
                    go_conn_ap.setEnabled(true);
                } else {
                    go_conn_ap.setEnabled(false);
                }
                // Runs after the validator check and can only turn the button on. A code the
                // callback accepts, for example a 20-character one, therefore stays enabled even
                // though the validator rejects it.
                if (directCalback != null && directCalback.onDirectInterceptor(charSequence.toString()))
                    go_conn_ap.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

}
