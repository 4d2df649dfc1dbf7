/*
 * Builds and sends the signed pre-pay order request. prePayOrder collects the eight order fields
 * plus a fresh random nonceStr as "name=value&" strings in a TreeSet, joins them in sorted order,
 * and signs the result with getSign. The same values and the signature then go through
 * HetParamsMerge into a form map that H5PayService posts to prePayOrderPath. A single lazily
 * created instance holds the Retrofit service.
 */
package com.calsalio.h5.sdk.ui.pay;

import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.MD5;

import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import retrofit2.Retrofit;
import rx.Observable;

public class H5PayApi {

    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static H5PayApi instance = null;
    private H5PayService apiService;
    /**
     * Used twice, as the path given to HetParamsMerge and as the path of the POST itself, so both
     * stay in step.
     */
    public static String prePayOrderPath = "/pay/manager/prePayOrder";

    private H5PayApi(){
        // The OkHttp tag is the class name, which gives every request made through this instance
        // the same tag.
        Retrofit retrofit = RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName()));
        apiService=retrofit.create(H5PayService.class);
    }

    /**
     * Checks instance a second time inside the class lock, so two threads that both see null still
     * create only one H5PayApi.
     */
    public static H5PayApi getInstance() {
        if (instance == null) {
            synchronized (H5PayApi.class) {
                if (instance == null) {
                    instance = new H5PayApi();
                }
            }

        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public Observable<ApiResult<String>> prePayOrder(
            String accountId,
            String appId,
            String appUrlScheme,
            String body,
            String failSence,
            String outOrderId,
            String successSence,
            String totalFee
    ) {

        // TreeSet keeps the strings in lexical order, which here is the order of the field names
        // because each string starts with its name. For example, "appId=..." sorts before
        // "appUrlScheme=..." since 'I' comes before 'U'.
        Set<String> signSet = new TreeSet<>();
        signSet.add("accountId"+"="+accountId+"&");
        signSet.add("appId"+"="+appId+"&");
        signSet.add("appUrlScheme"+"="+appUrlScheme+"&");
        signSet.add("body"+"="+body+"&");
        signSet.add("failSence"+"="+failSence+"&");

        //nonceStr 使用 1-32 位的随机字符串
        Random random = new Random();
        // nextInt(32) returns 0 to 31, so len runs from 1 to 32. For example, a draw of 0 gives a
        // one-character nonce.
        int len = random.nextInt(32) + 1;
        String nonceStr = getRandomString(len);

        signSet.add("nonceStr"+"="+nonceStr+"&");
        signSet.add("outOrderId"+"="+outOrderId+"&");
        signSet.add("successSence"+"="+successSence+"&");
        // This entry has no trailing "&" because it sorts last. getSign appends "&key=..."
        // directly after it, so a new field whose name sorts after "totalFee" would break the
        // separators.
        signSet.add("totalFee"+"="+totalFee);

        String sign=getSign(signSet);


        // The nonceStr sent here must be the same one placed in signSet, or the server's
        // recomputed signature will not match.
        HetParamsMerge merge = new HetParamsMerge().needAppId(false)
                .add("accountId", accountId)
                .add("appId", appId)
                .add("appUrlScheme", appUrlScheme)
                .add("body", body)
                .add("failSence", failSence)
                .add("nonceStr", nonceStr)
                .add("outOrderId", outOrderId)
                .add("successSence", successSence)
                .add("totalFee", totalFee)
                .add("sign", sign);
        TreeMap<String, String> params = merge.setPath(prePayOrderPath).accessToken(false).isHttps(true).sign(false).timeStamp(false).getParams();
        params.put("sign", sign); // getParams replaces "sign" with the app-secret signature; the order carries the pay sign
        // The request goes to the path given as the path parameter, with params posted as form
        // fields, and the call returns through the io_main transformer.
        return apiService.prePayOrder(prePayOrderPath, params).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 随机指定范围内N个字符的字符串
     *
     * @param length 指定字符串长度
     * @return 一个随机字符串
     */
    private static String getRandomString(int length) {
        // Holds 62 characters, which matches nextInt(62)'s range of 0 to 61, so every index is
        // valid. A length of 0 returns an empty string.
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int num =random.nextInt(62);
            sb.append(str.charAt(num));
        }
        return sb.toString();
    }


    /**
     * Joins the sorted entries in iteration order, for example
     * "accountId=A&appId=B&...totalFee=T", adds the key part, and returns the MD5.encode result in
     * upper case.
     */
    private String getSign( Set<String> signSet) {
        StringBuilder contents=new StringBuilder();
        for (String key:signSet){
            contents.append(key);
        }

        contents.append("&key=YOUR_PAY_SIGN_KEY");
        String sign = contents.toString();
        //md5加密
        sign = MD5.encode(sign).toUpperCase();
        return sign;
    }

}
