/*
 * Only userId is mapped, so no other field of the user/get reply is kept, and toString prints just
 * that id.
 */
package com.calsalio.bind.bean;

import java.io.Serializable;

/**
 * The signed-in user as user/get returns it. The bind SDK only needs the id, which keys the
 * cached device catalogue.
 */
public class UserInfoBean implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "UserInfoBean{" +
                "userId='" + userId + '\'' +
                '}';
    }
}
