package com.calsalio.library.tencent;

import android.content.Context;

import java.io.File;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * Results come back through the rx Subscriber passed in. The overloads that take an
 * Action1<Integer> also report progress through it. setLogin takes a flag whose meaning is set by
 * the implementation.
 */
public interface ITencentSDK {

    public void setLogin(Context context, boolean flag);

    /**
     * 图片或者语音上传
     *
     * @param context
     * @param file
     * @param subscriber
     */
    public void uploadFile(Context context, File file, Subscriber subscriber);

    /**
     * 图片或者语音上传
     *
     * @param context
     * @param file
     */
    public void uploadFile(Context context, File file, Action1<Integer> integerAction1, Subscriber subscriber);

    /**
     * 图片或者语音上传
     *
     * @param context
     * @param file
     */
    public void uploadFile(Context context, File file, Action1<Integer> integerAction1, Subscriber subscriber, boolean subCompan);

    /**
     * 腾讯云上传或者下载接口
     *
     * @param context          上下文(without)
     * @param file             文件(without)
     * @param integerAction1   上传进度(without)
     * @param subscriber       上传结果回调(without)
     * @param isNeadCompres    需要压缩
     * @param isupCloundRecord true -->记录上传日志 false -->不记录日志
     */
    public void uploadFile(Context context, File file, Action1<Integer> integerAction1, Subscriber subscriber, boolean isNeadCompres, boolean isupCloundRecord);

    /**
     * 下载腾讯云DeviceInfo 下载接口
     *
     * @param context     上下文
     * @param url         路径
     * @param subscriber  下载结果回调
     */
    public void download(Context context, String url, Subscriber<String> subscriber);

    /**
     *  腾讯云上传或者下载接口
     */
    public void downloadSign(Context context, String url, Subscriber<String> subscriber);

    /**
     * 视频腾讯云上传
     *
     * @param context
     * @param file
     * @param integerAction1
     * @param subscriber
     */
    public void uploadVideoFile(Context context, File file, final Action1<Integer> integerAction1, Subscriber subscriber);
}
