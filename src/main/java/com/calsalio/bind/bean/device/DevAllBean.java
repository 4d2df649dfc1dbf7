/*
 * ActiveAndroid model for device catalogue rows tagged with a user id and an app id, cached in the
 * static data field shared by both getData overloads. getData() returns whatever row is cached,
 * even one cached by getData(userId) for another user, while getData(userId) queries again when
 * the cache does not match. Queries order by RANDOM() and take one row, so if several match, an
 * arbitrary one is cached. clear() empties the DevProductBean, DevBrandBean, DevTypeIdBean and
 * DevAllBean tables and drops the cache. The type list is loaded lazily.
 */
package com.calsalio.bind.bean.device;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.calsalio.basic.constact.AppConstant;

import java.io.Serializable;
import java.util.List;

@Table(name = "devallbean")
public class DevAllBean extends Model implements Serializable {

    public static DevAllBean data = null;

    public static DevAllBean getData() {
        // Double-checked lock: the outer test skips locking once a row is cached, and the inner
        // test stops a thread that waited on the lock from querying again.
        if (data == null) {
            synchronized (DevAllBean.class) {
                if (data == null) {
                    try {
                        data = new Select().from(DevAllBean.class).orderBy("RANDOM()").executeSingle();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return data;
    }

    /**
     * Shares the data cache with getData(). The cached row is returned only when it belongs to
     * userId and the current app; otherwise the row is queried again and replaces the cache.
     */
    public static DevAllBean getData(String userId) {
        if (!isFor(data, userId)) {
            synchronized (DevAllBean.class) {
                if (!isFor(data, userId)) {
                    try {
                        data = new Select().from(DevAllBean.class).where("userId = ?", userId).and("appId = ?", AppConstant.APPID).orderBy("RANDOM()").executeSingle();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return data;
    }

    private static boolean isFor(DevAllBean d, String userId) {
        // The appId is compared as text with String.valueOf(AppConstant.APPID), so a row lacking
        // userId or appId never matches and forces a new query each time.
        return d != null && d.getUserId() != null && d.getUserId().equals(userId)
                && String.valueOf(AppConstant.APPID).equals(d.getAppId());
    }

    public void clear() {
        new Delete().from(DevProductBean.class).execute();
        new Delete().from(DevBrandBean.class).execute();
        new Delete().from(DevTypeIdBean.class).execute();
        new Delete().from(DevAllBean.class).execute();
        // The cache is reset after the deletes, so the next getData queries the now empty tables.
        data = null;
    }

    private List<DevTypeIdBean> deviceTypeVos;

    public List<DevTypeIdBean> getDeviceTypeVos() {
        if (deviceTypeVos == null) {
            // Reads from the database only while the field is null, so a list passed to
            // setDeviceTypeVos is returned as is and is not merged with stored rows.
            deviceTypeVos = items();
        }
        return deviceTypeVos;
    }

    private List<DevTypeIdBean> items() {
        // Fetches the DevTypeIdBean rows whose devallbean column refers to this row.
        return getMany(DevTypeIdBean.class, "devallbean");
    }

    public void setDeviceTypeVos(List<DevTypeIdBean> deviceTypeVos) {
        this.deviceTypeVos = deviceTypeVos;
    }

    @Column
    private int dataVersion;
    @Column
    private String userId;
    @Column
    private String appId;

    public int getDataVersion() {
        return dataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "DevAllBean{" +
                "deviceTypeVos=" + deviceTypeVos +
                ", dataVersion=" + dataVersion +
                ", userId='" + userId + '\'' +
                ", appId='" + appId + '\'' +
                '}';
    }
}
