/*
 * Holds the storage bucket's channel, region and name as read-only values. There are no setters,
 * so only deserialization fills them.
 */
package com.calsalio.h5.sdk.bean;

import java.io.Serializable;

/**
 * 对象存储的桶信息（/v1/saas/senior/public/fileUpload/getBucketInfo）
 */
public class BucketInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 存储渠道，1 为腾讯云COS
     */
    private int channel;
    /**
     * 桶所在地域，如 ap-guangzhou
     */
    private String region;
    /**
     * 桶名称
     */
    private String bucket;

    public int getChannel() {
        return channel;
    }

    public String getRegion() {
        return region;
    }

    public String getBucket() {
        return bucket;
    }
}
