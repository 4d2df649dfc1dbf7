package com.tortanex.api.v5x.response;

/**
 * Detail of one bound device; the data has the fields of a device list item.
 */
public class GetDeviceInfoRsp extends BaseRsp<GetBindRsp.DeviceItem> {
}
