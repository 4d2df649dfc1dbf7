// Stands in for the scale SDK's internals (com.qingniu.scale.config; no registry serves them): the
// user slots the next user-management scale link deletes once it is connected.
package com.qingniu.scale.config;

import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

public class WspUserDeleteConfig {
    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();

    private final List<VisitUser> deleteUsers = new ArrayList<>();

    private WspUserDeleteConfig() {
    }

    public static WspUserDeleteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the pending list.
     */
    public synchronized void setDeleteUser(List<VisitUser> users) {
        deleteUsers.clear();
        if (users != null) {
            deleteUsers.addAll(users);
        }
    }
}
