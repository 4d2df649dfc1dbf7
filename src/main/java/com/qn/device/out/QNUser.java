/*
 * Holds a person's profile and converts it to and from the scale library's BleUser. init fills
 * every field at once and replaces a null shape or goal with the NONE value, so those getters
 * never return null. toBleUser builds the scale-side form from the user it is given and folds the
 * slot, secret, fat-measurement flag and indicator configuration into BleUser flags. applyBleUser
 * copies a BleUser back and resets shape and goal, leaving selfhood, measureFat and indicateConfig
 * unchanged.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The person being measured. Built through QNBleApi.buildUser, which checks the values first.
 */
public class QNUser {
    /**
     * Compared with equals, so gender matching is case-sensitive.
     */
    private static final String MALE = "male";
    private static final String FEMALE = "female";

    private String userId;
    /** Height in cm. */
    private int height;
    /** "male" or "female". */
    private String gender;
    private Date birthDay;
    /** 0 ordinary, 1 athlete. */
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    /** Weight of the clothes worn on the scale, in kg, taken off the measured weight. */
    private double clothesWeight;
    /** Slot on a user-management scale, 1 to 8; 0 for none. */
    private int index;
    /** Secret of the slot on a user-management scale, 1 to 9999; 0 for none. */
    private int secret;
    private QNIndicateConfig indicateConfig;
    /** Algorithm chosen for this user in particular; -1 for none. */
    private int selfhood = -1;
    /**
     * True by default, which toBleUser turns into closeMeasureBodyFat false.
     */
    private boolean measureFat = true;

    /**
     * Sets every field and returns this user.
     */
    public QNUser init(String userId, int height, String gender, Date birthDay, int athleteType,
                       UserShape userShape, UserGoal userGoal, double clothesWeight, int index,
                       int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
        this.athleteType = athleteType;
        this.userShape = userShape == null ? UserShape.SHAPE_NONE : userShape;
        this.userGoal = userGoal == null ? UserGoal.GOAL_NONE : userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * The scale-side form of the given user, or null when its gender is neither "male" nor
     * "female". A user without a slot (index 0) is measured as a visitor.
     */
    public BleUser toBleUser(QNUser qnUser) {
        // A null user, or a gender such as "Male" or "", returns null, and QNScaleStoreData treats
        // that as an unusable user.
        if (qnUser == null || !(MALE.equals(qnUser.gender) || FEMALE.equals(qnUser.gender))) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(qnUser.userId);
        bleUser.setHeight(qnUser.height);
        bleUser.setGender(MALE.equals(qnUser.gender) ? BleUser.GENDER_MALE : BleUser.GENDER_FEMALE);
        bleUser.setBirthday(qnUser.birthDay);
        bleUser.setAthleteType(qnUser.athleteType);
        bleUser.setClothesWeight(qnUser.clothesWeight);
        bleUser.setUserIndex(qnUser.index);
        bleUser.setUserKey(qnUser.secret);
        // Slot 0 means visitor mode; for example, index 3 gives a registered user in slot 3 with
        // visitor mode off.
        bleUser.setVisitorMode(qnUser.index == 0);
        // Both flags are inverted: measureFat true sends closeMeasureBodyFat false, and a shown
        // indicator configuration (or none at all) sends hideIndicator false.
        bleUser.setCloseMeasureBodyFat(!qnUser.measureFat);
        bleUser.setHideIndicator(!qnUser.isIndicateDis());
        return bleUser;
    }

    /**
     * Takes over the scale-side user's fields (no shape, no goal). A negative index or key
     * becomes 0.
     */
    public void applyBleUser(BleUser bleUser) {
        this.userId = bleUser.getUserId();
        this.height = bleUser.getHeight();
        // Any gender code other than GENDER_MALE becomes "female", so toBleUser on the result
        // never returns null for gender.
        this.gender = bleUser.getGender() == BleUser.GENDER_MALE ? MALE : FEMALE;
        this.birthDay = bleUser.getBirthday();
        this.athleteType = bleUser.getAthleteType();
        this.clothesWeight = bleUser.getClothesWeight();
        // A slot of -1 becomes 0, which toBleUser then reads as visitor mode.
        this.index = Math.max(0, bleUser.getUserIndex());
        this.secret = Math.max(0, bleUser.getUserKey());
        // BleUser carries no shape or goal, so earlier values are dropped rather than kept.
        this.userShape = UserShape.SHAPE_NONE;
        this.userGoal = UserGoal.GOAL_NONE;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public boolean isSelfhoodValid() {
        return selfhood >= 0;
    }

    public int getSelfhood() {
        return selfhood;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    /**
     * Whether the scale shows the body indicators for this user; true without an indicator
     * configuration.
     */
    public boolean isIndicateDis() {
        return indicateConfig == null || indicateConfig.isShowIndicator();
    }

    public int getIndex() {
        return index;
    }

    public int getSecret() {
        return secret;
    }

    @Override
    public String toString() {
        // The birthday prints as year-month-day with a fixed US locale, so the output does not
        // depend on the device locale; the secret is left out.
        return "QNUser{" +
                "userId='" + userId + '\'' +
                ", height=" + height +
                ", gender='" + gender + '\'' +
                ", birthDay=" + (birthDay == null ? null
                : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthDay)) +
                ", athleteType=" + athleteType +
                ", userShape=" + userShape +
                ", userGoal=" + userGoal +
                ", clothesWeight=" + clothesWeight +
                ", index=" + index +
                ", selfhood=" + selfhood +
                '}';
    }
}
