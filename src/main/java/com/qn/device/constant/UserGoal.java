/*
 * Numbers the user's goal choices 0 to 6 through getCode. Codes 1 to 3 are goals, 4 to 6 are
 * exercise habits, and 0 means no choice was made.
 */
package com.qn.device.constant;

/**
 * Fitness goal or exercise habit the user picked. Together with {@link UserShape} it selects the
 * body-fat algorithm.
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_LOSE_FAT(1),
    GOAL_STAY_HEALTH(2),
    GOAL_GAIN_MUSCLE(3),
    POWER_OFTEN_EXERCISE(4),
    POWER_LITTLE_EXERCISE(5),
    POWER_OFTEN_RUN(6);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
