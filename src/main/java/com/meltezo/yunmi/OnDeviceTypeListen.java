package com.meltezo.yunmi;

/**
 * Service interface of the Yunmi module that tells a product's device type; looked up through
 * HService.
 */
public interface OnDeviceTypeListen {
}
