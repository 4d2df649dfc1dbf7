/*
 * Runs a background thread that keeps calling Api.getInstance().get() and posts an "othersLogin"
 * event with the response message when the code is 100021006. The loop runs while running is true
 * and waits on a shared lock between calls; onTerminate clears the flag and wakes the thread so
 * the loop can end. One instance is held by the lazy holder class, and the thread is created only
 * once.
 */
package com.calsalio.basic.data.api.token;

import android.text.TextUtils;

import com.calsalio.basic.base.RxManage;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.model.ApiResult;

import rx.functions.Action0;
import rx.functions.Action1;

public class UserLoginStatusManager {
    private String userId = null;
    /**
     * Used only as the monitor for wait and notifyAll.
     */
    private byte[] lock= new byte[0]; //零长度数组作为锁对象
    private Thread deamonThread = null;
    private boolean running = true;
    /**
     * 600000 ms is ten minutes; the thread reads this field on every wait.
     */
    private int interval = 600000;
    public static UserLoginStatusManager getInstance(){
        return InstanceHolder.instance;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getUserId() {
        return userId;
    }

    public boolean isLogin() {

        return TokenManager.getInstance().isLogin();
    }

    /**
     * time is in milliseconds and goes to Object.wait: 0 waits until notified and a negative value
     * makes wait throw. A later call still changes the interval of the thread already running.
     */
    public void startUserStatusDaemon(int time) {
        this.interval = time;
        if (deamonThread == null) {
            deamonThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread holds the lock for the whole loop; wait releases it, which is
                    // what lets onTerminate's notifyAll get in.
                    synchronized (lock) {
                        while (running) {
                            AuthModel model = TokenManager.getInstance().getAuthModel();
                            // Without a token it waits one interval and then still makes the call,
                            // so each cycle lasts two intervals.
                            if (model == null || TextUtils.isEmpty(TokenManager.getInstance().getAuthModel().getAccessToken())) {
                                try {
                                    lock.wait(interval);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Api.getInstance().get().subscribe(new Action1<ApiResult>() {
                                @Override
                                public void call(ApiResult s) {
                                    if (s != null && 100021006 == s.getCode()) { //返回该码时通知othersLogin事件
                                        RxManage.getInstance().post("othersLogin", s.getMsg());
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });
                            try {
                                // wait can return early after notifyAll; running is checked again
                                // at the top of the loop.
                                lock.wait(interval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            deamonThread.setName("deamonThread");
            deamonThread.start();
            // One extra call made right after the thread starts, with empty handlers.
            Api.getInstance().get().subscribe(new Action1<ApiResult>() {
                @Override
                public void call(ApiResult apiResult) {
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            }, new Action0() {
                @Override
                public void call() {
                }
            });
        }
    }

    public void onTerminate() {
        running = false;
        if (deamonThread != null) {
            // notifyAll needs the lock, which the daemon holds outside its waits, so it runs on
            // its own thread to keep onTerminate from blocking.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }
            },"onTerminate").start();
        }
    }

    private static final class InstanceHolder {
        static final UserLoginStatusManager instance = new UserLoginStatusManager();
    }
}
