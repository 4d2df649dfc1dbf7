package com.calsalio.log.frame;

/**
 * 类说明：每一帧的回调
 */
public interface FrameDataCallback {
    /**
     * @param previousFrameNS 上一帧的时间，纳秒
     * @param currentFrameNS  本帧的时间，纳秒
     * @param droppedFrames   两帧之间丢掉的帧数
     */
    void doFrame(long previousFrameNS, long currentFrameNS, int droppedFrames);
}
