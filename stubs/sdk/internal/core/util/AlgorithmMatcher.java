// Stands in for the scale SDK's internals (sdk.internal.core.util; no registry serves them): picks
// the body-fat algorithm from the user's shape and goal, and maps it to what a user-management
// scale can run.
package sdk.internal.core.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

public final class AlgorithmMatcher {
    /** The device's own default algorithm. */
    private static final int ALGORITHM_DEFAULT = 0;
    /** The standard adult algorithm, which also defers to the device default. */
    private static final int ALGORITHM_STANDARD = 10;
    /** Scale-side algorithm codes (convertAlgorithm). */
    private static final int SCALE_ALGORITHM_STANDARD = 1;
    private static final int SCALE_ALGORITHM_ATHLETE = 2;

    private AlgorithmMatcher() {
    }

    /**
     * The algorithm for a shape and goal. Either one may be chosen alone; choosing both has no
     * algorithm (-1), except normal shape with the stay-healthy goal, which is the standard one.
     * Null counts as NONE.
     * <pre>
     * none + none                0 (device default)
     * normal + stay healthy      10 (standard, device default)
     * shape alone                slim 11, normal 10, strong 12, plim 13
     * goal alone                 lose fat 14, stay healthy 10, gain muscle 15, often exercise 16,
     *                            little exercise 17, often run 18
     * </pre>
     */
    public static int matchGoal(UserShape shape, UserGoal goal) {
        UserShape s = shape == null ? UserShape.SHAPE_NONE : shape;
        UserGoal g = goal == null ? UserGoal.GOAL_NONE : goal;
        if (s == UserShape.SHAPE_NONE && g == UserGoal.GOAL_NONE) {
            return ALGORITHM_DEFAULT;
        }
        if (s == UserShape.SHAPE_NORMAL && g == UserGoal.GOAL_STAY_HEALTH) {
            return ALGORITHM_STANDARD;
        }
        if (s != UserShape.SHAPE_NONE && g != UserGoal.GOAL_NONE) {
            return -1;
        }
        if (s != UserShape.SHAPE_NONE) {
            switch (s) {
                case SHAPE_SLIM:
                    return 11;
                case SHAPE_STRONG:
                    return 12;
                case SHAPE_PLIM:
                    return 13;
                default:
                    return ALGORITHM_STANDARD;
            }
        }
        switch (g) {
            case GOAL_LOSE_FAT:
                return 14;
            case GOAL_GAIN_MUSCLE:
                return 15;
            case POWER_OFTEN_EXERCISE:
                return 16;
            case POWER_LITTLE_EXERCISE:
                return 17;
            case POWER_OFTEN_RUN:
                return 18;
            default:
                return ALGORITHM_STANDARD;
        }
    }

    /**
     * The algorithm code a user-management (WSP / VA) scale is told. Athletes get the scale's
     * athlete algorithm; device algorithms 1 to 9 pass through; the app-side shape and goal
     * algorithms (10 and up) and 0 become the scale's standard one.
     */
    public static int convertAlgorithm(int athleteType, int algorithm) {
        if (athleteType == 1) {
            return SCALE_ALGORITHM_ATHLETE;
        }
        if (algorithm >= 1 && algorithm <= 9) {
            return algorithm;
        }
        return SCALE_ALGORITHM_STANDARD;
    }
}
