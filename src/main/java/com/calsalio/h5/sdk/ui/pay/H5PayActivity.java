/*
 * Runs one payment flow. The caller starts it with a PrePayOrderReqBean in the intent, and
 * onCreate requires every field of that bean to be present. It then asks H5PayApi to pre-create an
 * order and, on success, loads the pay page for the returned order id into the WebView inherited
 * from the base activity. If the input is missing or the request fails, it shows a toast and
 * finishes. orderId is set only inside the success callback, just before loadPayH5 reads it.
 */
package com.calsalio.h5.sdk.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.h5.sdk.R;
import com.calsalio.h5.sdk.base.H5CommonBaseControlActivity;
import com.calsalio.h5.sdk.callback.IMethodCallBack;
import com.calsalio.log.Logc;

import rx.functions.Action1;

/**
 * @explain 支付界面
 */

public class H5PayActivity extends H5CommonBaseControlActivity {

    /**
     * Read from the intent in onCreate and used only there.
     */
    private PrePayOrderReqBean prePayOrderReqBean;
    /**
     * Server-issued order id from the pre-pay response; null until the request succeeds.
     */
    private String orderId;


    /**
     * The extra key must match the one read in onCreate, and the bean travels in serialized form.
     * No new-task flag is added, so the caller should pass an Activity context.
     */
    public static void startH5PayActivity(Context mContext, PrePayOrderReqBean bean) {
        Intent intent = new Intent(mContext, H5PayActivity.class);
        intent.putExtra("prePayOrderReqBean", bean);
        mContext.startActivity(intent);
    }


    @Override
    protected void initCustomTitleConfig() {
        // The pay page shows without the base class's custom title bar, so the page's own header
        // is the only one.
        mCustomTitle.setVisibility(View.GONE);
    }

    @Override
    public void onRightClick() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Yields null when the activity was started without this extra, for example not through
        // startH5PayActivity.
        prePayOrderReqBean = (PrePayOrderReqBean) getIntent().getSerializableExtra("prePayOrderReqBean");

        if (prePayOrderReqBean==null){
            ToastUtil.showShortToast(this, getString(R.string.common_order_req_error));
            finish();
            return;
        }

        final String accountId = prePayOrderReqBean.getAccountId();
        final String appId = prePayOrderReqBean.getAppId();
        final String appUrlScheme = prePayOrderReqBean.getAppUrlScheme();
        final String body = prePayOrderReqBean.getBody();
        final String failSence = prePayOrderReqBean.getFailSence();
        final String outOrderId = prePayOrderReqBean.getOutOrderId();
        final String successSence = prePayOrderReqBean.getSuccessSence();
        final String totalFee = prePayOrderReqBean.getTotalFee();

        // Only null is rejected: an empty string passes this check and is sent to the server and
        // into the signature as is.
        if (accountId == null ||appId==null||appUrlScheme==null||body==null
                ||failSence==null||outOrderId==null||successSence==null||totalFee==null){
            ToastUtil.showShortToast(this, getString(R.string.common_order_req_error));
            finish();
            return;
        }


        // Reached only with all eight values non-null, because each failure path above returns
        // right after finish().
        H5PayApi.getInstance().prePayOrder(accountId,appId,
                appUrlScheme,body,failSence,outOrderId,successSence,totalFee)
                .subscribe(new Action1<ApiResult<String>>() {
                    @Override
                    public void call(ApiResult<String> result) {
                        // The data of the result is taken as the order id without checking it,
                        // then the page is loaded.
                        orderId = result.getData();
                        loadPayH5();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // finish() only schedules the close, so the log line after it still runs.
                        ToastUtil.showShortToast(H5PayActivity.this,getString(R.string.common_order_id_fail));
                        finish();
                        Logc.e("throwable=" + throwable);
                    }
                });

    }

    @Override
    protected void initControlData() {

    }

    @Override
    public void initData() {
        super.initData();
    }

    /**
     * This page sends nothing through the bridge, so the callback is never invoked.
     */
    @Override
    protected void send(String body, IMethodCallBack callBack) {

    }

    private void loadPayH5() {
        // The order id is appended as is, without URL encoding, after the fixed page address's
        // "#/?" route, so the page reads it from the fragment part of the URL.
        String urlCompete = "https://dp.pay.example/hetPay/page/#/?orderId=" + orderId;
        Logc.e("WebView load url=" + urlCompete);
        mWebView.loadUrl(urlCompete);
    }



}
