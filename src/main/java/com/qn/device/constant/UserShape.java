/*
 * Numbers the user's body shape choices 0 to 4 through getCode, where SHAPE_NONE (0) means no
 * shape was chosen.
 */
package com.qn.device.constant;

/**
 * Body shape the user picked. Together with {@link UserGoal} it selects the body-fat algorithm.
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_NORMAL(2),
    SHAPE_STRONG(3),
    SHAPE_PLIM(4);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
