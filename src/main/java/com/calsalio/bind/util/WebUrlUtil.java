/*
 * Builds the add-device guide page URL for a product. The host gets a fixed page path, an http
 * scheme if it has none, and a query with the product's bind type and product id.
 */
package com.calsalio.bind.util;

import com.calsalio.bind.bean.device.DevProductBean;
import com.calsalio.module.util.Logc;

public class WebUrlUtil {


    /**
     * @param host
     * @param o        Object 必须为DevProductBean数据类型
     * @return
     */
    public static String getDevGuedeUrl(String host, Object o) {


        // Null or any other type returns null instead of a URL.
        if (o instanceof DevProductBean) {
            DevProductBean evProductBean = (DevProductBean) o;
            return getDevGuedeUrl(host, evProductBean);
        } else {
            return null;
        }


    }

    public static String getDevGuedeUrl(String host, DevProductBean devProduct) {

        host += "/manages/mobile/bindDevice/addDevice.html";
        return getUrl(host, devProduct);
    }


    public static String getUrl(String host, DevProductBean devProduct) {

        String webHtmlUrl="";
        if (host.startsWith("https")) {
            webHtmlUrl = host + getParam(devProduct);
        } else if (host.startsWith("http")) {
            webHtmlUrl = host + getParam(devProduct);
        } else {
            webHtmlUrl = "http://" + host + getParam(devProduct);
        }
        Logc.i("## WebHtmlUrl="+webHtmlUrl);
        return webHtmlUrl;
    }

    public static String getParam(DevProductBean devProduct) {

        // A null product yields an empty string, so the URL carries no query.
        if(devProduct!=null){

            StringBuffer stringBuffer=new StringBuffer();
            stringBuffer.append("?");
            stringBuffer.append("bindType=");
            stringBuffer.append(devProduct.getBindType());
            stringBuffer.append("&");
            stringBuffer.append("productId=");
            stringBuffer.append(devProduct.getProductId());
            return stringBuffer.toString();

        }
        return "";


    }

}
