/*
 * Receives analytics calls from page JavaScript, where H5WebviewManager registers it as
 * hetEventTrack, and passes them by reflection to the Hetlogmanager singleton, which is looked up
 * by class name on every call. If that class or its methods are absent, the exception is logged
 * and the call does nothing.
 */
package com.calsalio.h5.sdk.biz;

import android.webkit.JavascriptInterface;

import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.log.Logc;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class HetEventTrack {
    /**
     * @param eventId 事件id
     * @param duration 事件自定义时长
     * @param attributes 事件自定义的参数，json
     */
    @JavascriptInterface
    public void eventTrack(String eventId, String duration, String attributes) {
        Logc.e("HetEventTrack,"+ eventId +"," + duration+","+attributes);
        try {
            Class fatherClass = Class.forName("com.calsalio.hetlogmanagersdk.Hetlogmanager");
            // Double values are rewritten without trailing zeros or exponent: 3.0 becomes "3",
            // 1.50 becomes "1.5" and 1.0E7 becomes "10000000". Null values become the string
            // "null".
            HashMap<String,Object> jsMap = GsonUtil.getInstance().toObject(attributes,HashMap.class);
            HashMap<String,String> androidMap = new HashMap<>();
            Set<String> keSet=jsMap.keySet();
            for(Iterator<String> iterator = keSet.iterator(); iterator.hasNext();){
                String key=iterator.next();
                Object value = jsMap.get(key);
                if(value!= null && value instanceof Double) {
                    BigDecimal bigDecimal = BigDecimal.valueOf((Double) value).stripTrailingZeros();
                    String tempValue = bigDecimal.toPlainString();
                    androidMap.put(key,tempValue);
                } else {
                    androidMap.put(key,String.valueOf(value));
                }
            }

            Method method = fatherClass.getDeclaredMethod("onEvent",String.class,long.class,HashMap.class);
            Method method2 = fatherClass.getDeclaredMethod("getInstance");
            // A duration that is not a whole number makes Long.parseLong throw, and the catch
            // block drops the event.
            method.invoke(method2.invoke(null), eventId, Long.parseLong(duration), androidMap);
        } catch(Exception e){
            Logc.e("class method not found");
            e.printStackTrace();
        }

    }

    /**
     * @param type 1 开始，否则结束
     * @param pageName 页面名称
     */
    @JavascriptInterface
    public void pageTrack(int type, String pageName) {
        Logc.e("HetEventTrack,"+ type +"," + pageName);
        try {
            Class fatherClass = Class.forName("com.calsalio.hetlogmanagersdk.Hetlogmanager");
            Method method = null;
            // Type 1 maps to onResume for the page name; any other value maps to onPause.
            if(type == 1) {
                method = fatherClass.getDeclaredMethod("onResume",String.class);
            }  else {
                method = fatherClass.getDeclaredMethod("onPause",String.class);
            }
            Method method2 = fatherClass.getDeclaredMethod("getInstance");
            method.invoke(method2.invoke(null), pageName);
        } catch(Exception e){
            Logc.e("class method not found");
            e.printStackTrace();
        }
    }
}
