/*
 * Installs the singleton as the process-wide default uncaught-exception handler once init() is
 * called, keeping whatever handler was the default when the class was loaded. On a crash it has
 * StatisticManager record the session end and the crash log, sets crashOccured, waits four
 * seconds, then passes the exception to the earlier handler.
 */
package com.calsalio.log.crash;

import com.calsalio.log.statistic.StatisticManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
    //系统默认的UncaughtException处理类
    private final Thread.UncaughtExceptionHandler mDfltExceptionHandler;
    /**
     * Created eagerly, so the constructor captures the default handler that existed before this
     * class was first loaded, not the one present when init() runs.
     */
    private static CrashHandler INSTANCE = new CrashHandler();

    /**
     * Reset to false by init() and set to true at the start of crash handling.
     */
    public static boolean crashOccured=false;

    public static CrashHandler getInstance() {  //CrashHandler实例
        return INSTANCE;
    }

    private CrashHandler() {  //保证只有一个CrashHandler实例
        //获取系统默认的UncaughtException处理器
        mDfltExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void init() {
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
        crashOccured=false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        //重写此方法来获取thread线程在未捕获异常时报出的异常
        StatisticManager.onPause(ex);
        crashOccured=true;
        try {
            // The crashing thread blocks here for four seconds before delegating; an interrupt
            // only prints its trace, and delegation still follows.
            Thread.sleep(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // With no earlier handler, the method simply returns and the thread ends without further
        // handling.
        if (mDfltExceptionHandler != null) {
            //如果系统提供了异常处理，则交给系统异常退出
            mDfltExceptionHandler.uncaughtException(thread, ex);
        }
    }

}
