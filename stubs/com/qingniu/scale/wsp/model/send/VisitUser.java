// Stands in for the scale SDK's internals (com.qingniu.scale.wsp.model.send; no registry serves
// them): a user slot of a user-management scale, as named in a delete command.
package com.qingniu.scale.wsp.model.send;

public class VisitUser {
    private int userIndex;

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
