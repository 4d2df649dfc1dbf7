/*
 * Serializable holder of a third-party user's profile fields, exposed through getters only. Every
 * field is kept as a String, including sex, birthday, weight and height, so callers parse numbers
 * or dates themselves.
 */
package com.calsalio.thirdlogin.model;

import java.io.Serializable;

/**
 * The profile a third-party login (WeChat, Weibo, QQ) hands back, sent with the third-party login
 * request. Names follow the WeChat user info fields (unionid, nickname, headimgurl).
 */
public class HetThirdLoginInfo implements Serializable {

    private String unionid;
    /**
     * Login type, HetThirdLoginConstant.LoginType.
     */
    private String type;
    private String nickname;
    private String headimgurl;
    private String sex;
    private String birthday;
    private String weight;
    private String height;
    private String city;

    /**
     * Getters return the stored field as is; a field never set is null, since none has an
     * initializer.
     */
    public String getUnionid() {
        return unionid;
    }

    public String getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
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
}
