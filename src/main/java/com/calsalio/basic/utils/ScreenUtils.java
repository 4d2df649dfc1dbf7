package com.calsalio.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * <p>描述：屏幕与状态栏工具</p>
 */
public class ScreenUtils {

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 状态栏高度(px)，取系统资源status_bar_height，没有该资源时为0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 状态栏高度(px)，按窗口可见区域的顶部计算；窗口尚未布局(结果为0)时退回系统资源值
     */
    public static int getStatusHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int height = frame.top;
        if (height <= 0) {
            height = getStatusBarHeight(activity);
        }
        return height;
    }

    /**
     * 设置屏幕方向，orientation取ActivityInfo.SCREEN_ORIENTATION_*
     */
    public static void setScreenOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * 透明状态栏，状态栏文字保持浅色
     */
    public static void initStatusBarColorTransparent(Activity activity) {
        initStatusBarColorTransparent(activity, false);
    }

    /**
     * 半透明状态栏(FLAG_TRANSLUCENT_STATUS)，内容延伸到状态栏下。
     *
     * @param isDarkFont 状态栏文字/图标是否用深色，仅Android 6.0及以上生效
     */
    public static void initStatusBarColorTransparent(Activity activity, boolean isDarkFont) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (isDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 全透明状态栏(状态栏颜色设为透明，由应用绘制其背景)，内容延伸到状态栏下。
     *
     * @param isDarkFont 状态栏文字/图标是否用深色，仅Android 6.0及以上生效
     */
    public static void initStatusBarColorTransparent1(Activity activity, boolean isDarkFont) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isDarkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
