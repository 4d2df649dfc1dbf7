/*
 * Builds a JavaScript call string and runs it in a web view held as a plain Object. invoke formats
 * obj.method(args) on the activity's UI thread, and loadUrl calls the view's loadUrl(String) by
 * reflection. setActivityAndWebview must be called first, because invoke does nothing without a
 * live activity and loadUrl throws without a view. setOnArgsCallback can optionally control how
 * each argument is rendered.
 */
package com.calsalio.library.hfive.js;

import android.app.Activity;
import android.util.Log;

import com.calsalio.library.hfive.js.inter.JsBridge;
import com.calsalio.library.hfive.js.inter.OnArgsCallback;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JsBridgeImpl implements JsBridge {
    final String TAG = "#tortanex#";

    private Activity activity;
    private OnArgsCallback onArgsCallback;
    private Object webView;

    public JsBridgeImpl() {
    }

    @Override
    public void invoke(final String obj, final String method, final Object... args) {
        //1.判断activity是否存活
        if (activity != null && !activity.isFinishing()) {
            // Posted to the main thread, so the reflective loadUrl call on the web view happens
            // there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append("javascript:");

                    //类似 window.xxx
                    if (obj != null && !obj.equalsIgnoreCase("")) {
                        stringBuffer.append(obj);
                        stringBuffer.append(".");
                    }

                    if (method != null && !method.equalsIgnoreCase("")) {
                        stringBuffer.append(method);
                    }

                    stringBuffer.append("(");

                    // Each argument goes through the callback when one is set, and through
                    // String.valueOf otherwise, so strings are inserted without quotes:
                    // invoke("window", "show", "a", 2) gives javascript:window.show(a,2).
                    Object dataFormat = "";
                    if (args != null && args.length > 0) {
                        int length = args.length;
                        for (int i = 0; i < length; i++) {
                            if (onArgsCallback != null) {
                                dataFormat = onArgsCallback.onArgsDeal(args[i]);
                            } else {
                                dataFormat = String.valueOf(args[i]);
                            }

                            stringBuffer.append(dataFormat).append(",");

                        }

                        // Removes the comma after the last argument. This only runs when at least
                        // one argument was appended, so no arguments give an empty pair of
                        // parentheses.
                        stringBuffer.deleteCharAt(stringBuffer.length() - 1);//删除最后一位
                    }

                    stringBuffer.append(")");

                    String loadurl = stringBuffer.toString();
                    Log.e(TAG, "webview.loadUrl:" + loadurl);
                    loadUrl(loadurl);
                }
            });
        }
    }

    @Override
    public void setOnArgsCallback(OnArgsCallback onArgsCallback) {
        this.onArgsCallback = onArgsCallback;
    }

    @Override
    public void setActivityAndWebview(Activity activity, Object webView) {
        this.activity = activity;
        this.webView = webView;
    }

    protected void loadUrl(String url) {

        if (webView == null) {
            Log.e(TAG, "webview is null");
            throw new IllegalArgumentException("webView is null");
        }


        //得到类对象
        Class aClass = webView.getClass();

        if (aClass == null) {
            Log.e(TAG, "webview getClass is null");
            throw new IllegalArgumentException("webView getClass is null");
        }

        try {
            // Looks up a public loadUrl(String), so any view type exposing that method works. A
            // missing method, an access failure or an exception thrown inside loadUrl is caught
            // below and only printed, not rethrown.
            Method method = aClass.getMethod("loadUrl", new Class[]{String.class});

            if (method == null) {
                Log.e(TAG, "webview getMethod is null");
                return;
            }

            Object invoke = method.invoke(webView, url);


            Log.e(TAG, "call js sucess " + (invoke == null ? "" : invoke));


        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }


}
