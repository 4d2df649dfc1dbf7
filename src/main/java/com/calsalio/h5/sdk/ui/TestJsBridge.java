/*
 * An empty JS bridge subclass for exercising the Wi-Fi H5 screen: its inner Activity packs a new
 * TestJsBridge into an H5PackParamBean and launches H5ComWifiControlActivity with it.
 */
package com.calsalio.h5.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.calsalio.h5.sdk.bean.H5PackParamBean;
import com.calsalio.h5.sdk.biz.H5NativeBridge;

public class TestJsBridge extends H5NativeBridge {



    public void testJsInterface(String callbackData) {
    }


    public class TestActicity extends Activity{

        @Override
        public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
           H5PackParamBean h5PackParamBean =   new H5PackParamBean();
            h5PackParamBean.setJsBrdigeInterface(new TestJsBridge());
            H5ComWifiControlActivity.startH5ComWifiControlActivity(this,h5PackParamBean);
        }
    }



}
