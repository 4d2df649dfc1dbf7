// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): the
// user a scale link measures for, as the scale and the body-composition formulas see it.
package com.qingniu.scale.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class BleUser implements Serializable {
    public static final int GENDER_FEMALE = 0;
    public static final int GENDER_MALE = 1;

    private String userId;
    /** Height in cm. */
    private int height;
    /** {@link #GENDER_MALE} or {@link #GENDER_FEMALE}. */
    private int gender;
    private Date birthday;
    /** 0 ordinary, 1 athlete. */
    private int athleteType;
    private int algorithm;
    private double clothesWeight;
    /** Slot of the user on a user-management scale (1 to 8), -1 to register a new one. */
    private int userIndex;
    /** The user's secret on a user-management scale, -1 for none. */
    private int userKey;
    private boolean visitorMode;
    private boolean needSyncUserInfo;
    private boolean closeMeasureBodyFat;
    private boolean hideIndicator;
    private boolean hideWeight;
    private boolean closeHeartRate;
    private VaCustomConfig vaCustomConfig;
    /** Fat grading table: 1 Asian, 2 general. */
    private int fatGrade = 1;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public boolean isCloseMeasureBodyFat() {
        return closeMeasureBodyFat;
    }

    public void setCloseMeasureBodyFat(boolean closeMeasureBodyFat) {
        this.closeMeasureBodyFat = closeMeasureBodyFat;
    }

    public void setHideIndicator(boolean hideIndicator) {
        this.hideIndicator = hideIndicator;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }

    public void setVaCustomConfig(VaCustomConfig vaCustomConfig) {
        this.vaCustomConfig = vaCustomConfig;
    }

    public void setFatGrade(int fatGrade) {
        this.fatGrade = fatGrade;
    }

    /**
     * Age in whole years today; 0 without a birthday or for a birthday later than today.
     */
    public int calcAge() {
        if (birthday == null) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return Math.max(age, 0);
    }
}
