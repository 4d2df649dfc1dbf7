package com.meltezo.ble.base.event;

/**
 * 扫描事件
 * <p>
 * Posted on the RxBus under this class's name; BaseBleNsdManager subscribes to it and hands it to
 * onScanEvent, which a manager overrides when it wants scan results through the bus.
 */
public class ScanEvent {
}
