package com.calsalio.basic.utils;

/**
 * <p>描述：全局主题管理</p>
 * The app sets one theme resource at start; every HetBaseActivity applies it when created.
 * 0 means no theme was set.
 */
public class HetThemeManager {

    private static volatile HetThemeManager instance;
    private int theme = 0;

    private HetThemeManager() {
    }

    public static HetThemeManager getInstance() {
        if (instance == null) {
            synchronized (HetThemeManager.class) {
                if (instance == null) {
                    instance = new HetThemeManager();
                }
            }
        }
        return instance;
    }

    public void setTheme(int themeResId) {
        this.theme = themeResId;
    }

    public int getTheme() {
        return theme;
    }

    public boolean hasTheme() {
        return theme != 0;
    }
}
