package com.calsalio.log.frame;

/**
 * 类说明：掉帧回调，给业务方使用
 */
public interface DroppedFrameCallback {
    /**
     * @param droppedFrames 两帧之间丢掉的帧数
     */
    void droppedFrame(int droppedFrames);
}
