/*
 * ActiveAndroid model: each @Column field maps to a column of the HetUserInfoBean table, and every
 * value is kept as a string, including weight, height and the login time. Only avatar and
 * loginTime have setters; the rest have no setter here, so code using the bean can only read them.
 */
package com.calsalio.hetloginbizsdk.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * The user of the login SDK, as the user/get request answers it, cached and stored by
 * HetUserManager. Saving a bean whose userId is already stored replaces that row.
 */
@Table(name = "HetUserInfoBean")
public class HetUserInfoBean extends Model implements Serializable {

    /**
     * On a conflict, SQLite REPLACE deletes the old row and inserts the new one, so the stored row
     * takes every column from the new bean, nulls included.
     */
    @Column(name = "userId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private String userId;

    @Column(name = "userName")
    private String userName;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "sex")
    private String sex;

    @Column(name = "birthday")
    private String birthday;

    @Column(name = "weight")
    private String weight;

    @Column(name = "height")
    private String height;

    @Column(name = "city")
    private String city;

    @Column(name = "phone")
    private String phone;

    /**
     * Id of the third-party account (WeChat, QQ, Weibo) the user logged in with.
     */
    @Column(name = "thirdId")
    private String thirdId;

    /**
     * Third-party login type (HetThirdLoginConstant.LoginType).
     */
    @Column(name = "type")
    private String type;

    /**
     * Milliseconds of the last time the user was stored.
     */
    @Column(name = "loginTime")
    private String loginTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The one profile field callers may change before saving again.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getWeight() {
        return weight;
    }

    public String getHeight() {
        return height;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getThirdId() {
        return thirdId;
    }

    public String getType() {
        return type;
    }

    /**
     * Stored as text, so callers pass the milliseconds as a string.
     */
    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }
}
