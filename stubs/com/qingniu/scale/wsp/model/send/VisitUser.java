// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.model.send; no registry serves them):
// a user slot of a user-management scale, as sent in a delete command.
package com.qingniu.scale.wsp.model.send;

import java.io.Serializable;

public class VisitUser implements Serializable {
    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
