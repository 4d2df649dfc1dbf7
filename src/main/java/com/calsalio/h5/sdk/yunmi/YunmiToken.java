/*
 * Fetches a third-party OAuth access token for a product id and merges a token into a JSON string.
 * The token lookup runs in two asynchronous steps on the OAuth service obtained from HService:
 * first it finds the product's platform type, then it asks for the token, and the result goes to
 * OnYunmiToken.onToken. appendJson is a separate step that adds a received token to a JSON
 * payload.
 */
package com.calsalio.h5.sdk.yunmi;

import android.app.Activity;

import com.meltezo.thirdoauth.inter.ClinkThirdOAuthCallback;
import com.meltezo.thirdoauth.inter.ClinkThirdOAuthPlatformType;
import com.meltezo.thirdoauth.inter.IClinkThirdOAuthSDK;
import com.meltezo.thirdoauth.inter.OnClinkDevicePlatformTypeListen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsalio.sdk.HService;
import com.calsalio.ui.sdk.CommonToast;

/**
 * <p>描述：根据第三方授权平台获取到的ACCESSTOKEN</p>
 */

public class YunmiToken {


    public static void getYunmiToken( Activity activity,int productId,OnYunmiToken yunmiToken)
    {
        // Thin entry point; all behaviour, including when the callback fires, lives in
        // getThirdToken.
        getThirdToken(activity,productId, yunmiToken);
    }




    /**
     * Resolves the product's OAuth platform, then its token. onToken(null) is delivered when no
     * OAuth service is available or the platform is TORTANEX. On getToken failure only a toast is
     * shown and onToken is not called.
     */
    public static void getThirdToken(final Activity activity,final int productId,final OnYunmiToken yunmiToken)
    {
        final  IClinkThirdOAuthSDK  oauthSDK = HService.getService(IClinkThirdOAuthSDK.class);
        if(oauthSDK==null)
        {
            if(yunmiToken!=null)
            {
                yunmiToken.onToken(null);
            }
            return;
        }
        //1.先查productId对应的三方授权平台类型
        oauthSDK.getDeviceType(activity,productId,new OnClinkDevicePlatformTypeListen()
        {
            @Override
            public void deviceType(ClinkThirdOAuthPlatformType clinkThirdOAuthPlatformType)
            {
                //2.再查授权token
                if(clinkThirdOAuthPlatformType.equals(ClinkThirdOAuthPlatformType.TORTANEX))
                {
                    if(yunmiToken!=null)
                    {
                        yunmiToken.onToken(null);
                    }
                    return;
                }

                // The token request is nested inside the type callback, so it starts only after
                // the platform type is known and is not TORTANEX.
                oauthSDK.getToken(activity,productId, new ClinkThirdOAuthCallback() {
                    @Override
                    public void onSuccess(final String accessToken) {

                        // A null or empty token still counts as success here. The toast asks the
                        // user to re-authorise, yet onToken below still receives that null or
                        // empty value, so callers must check it themselves.
                        if(activity!=null && (accessToken==null || accessToken.equalsIgnoreCase("")))
                        {
                            // The toast is posted to the activity's UI thread because the OAuth
                            // service, not this code, decides which thread runs the callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonToast.showToast(activity,"token为空请重新授权登陆");
                                }
                            });

                        }

                        if(yunmiToken!=null)
                        {
                            yunmiToken.onToken(accessToken);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, final Exception errorInfo) {

                        // errorCode and errorInfo are neither used nor passed on; the user only
                        // sees the same re-authorise toast.
                        if(activity!=null)
                        {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonToast.showToast(activity,"token为空请重新授权登陆");
                                }
                            });
                        }

                    }
                });

            }
        });


    }




    /**
     * Returns data unchanged when the token is null or empty. Otherwise data must parse as a JSON
     * object, or Gson's getAsJsonObject throws. The token is added under "accessToken", so
     * {"id":1} with token "abc" gives {"id":1,"accessToken":"abc"}.
     */
    public static String appendJson(String data,String aceessToken)
    {
        if(aceessToken==null || aceessToken.equalsIgnoreCase(""))
        {
            return data;
        }

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject1 = jsonParser.parse(data).getAsJsonObject();
        jsonObject1.addProperty("accessToken",aceessToken);
        return jsonObject1.toString();
    }




}
