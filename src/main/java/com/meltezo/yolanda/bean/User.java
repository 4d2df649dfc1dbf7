/*
 * Measurement profile for one person, with defaults set at construction so a fresh User can be
 * used before the page fills it in. userId, height, gender and birthday have setters. athleteType,
 * choseShape, choseGoal and clothesWeight have only getters, so on this class they always stay 0.
 */
package com.meltezo.yolanda.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * 体脂秤测量用户，由 YolandaDelegate 转成 SDK 的 QNUser。
 * <p>
 * gender is "male" or "female". choseShape 1-4 (slim, normal, strong, plim) and choseGoal 1-6
 * select the SDK's shape and goal; 0 means none. athleteType is 0 for the normal mode and 1 for
 * the athlete mode. A new User measures as a 170 cm male aged 30 in normal mode, with no shape,
 * goal or clothes weight, until the page sets the real person.
 */
public class User {

    /**
     * Starts as an empty string, not null.
     */
    private String userId = "";
    private int height = 170;
    private String gender = "male";
    private Date birthDay;
    private int athleteType = 0;
    private int choseShape = 0;
    private int choseGoal = 0;
    private double clothesWeight = 0d;

    public User() {
        // The birthday is the moment of construction minus 30 years, so the age is 30 only near
        // the time the object is built. Calendar.add moves a 29 February date to 28 February in a
        // year without one.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -30);
        birthDay = calendar.getTime();
    }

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Date birthDay) {
        this.birthDay = birthDay;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public int getChoseShape() {
        return choseShape;
    }

    public int getChoseGoal() {
        return choseGoal;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    @Override
    public String toString() {
        // Prints every field, including the full birthday Date, for logging.
        return "User{" +
                "userId='" + userId + '\'' +
                ", height=" + height +
                ", gender='" + gender + '\'' +
                ", birthDay=" + birthDay +
                ", athleteType=" + athleteType +
                ", choseShape=" + choseShape +
                ", choseGoal=" + choseGoal +
                ", clothesWeight=" + clothesWeight +
                '}';
    }
}
