// Stands in for the scale SDK's internals (com.qingniu.scale.model; no registry serves them): one
// measurement (weight, the 50 kHz / 500 kHz impedances, heart rate) and the body composition worked
// out from it. The composition uses the public bioimpedance and anthropometric formulas named at each
// step (the SDK's own tuned algorithms are not available), so it is a stand-in estimate.
package com.qingniu.scale.model;

import java.io.Serializable;
import java.util.Date;

public class BleScaleData implements Serializable {
    /** Physique method of initWithAthlete for Asian reference data. */
    private static final int PHYSIQUE_METHOD_ASIA = 8;

    private String mac;
    /** Weight in kg as the scale measured it. */
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int trueResistance50;
    private int trueResistance500;
    private int heartRate;
    /** Algorithm of the scale model the data came from. */
    private int method;
    private boolean hasMeasured;

    private boolean composition;
    private double bmi;
    private double bodyFatRate;
    private double fatMass;
    private double subcutaneousFat;
    private int visceralFat;
    private double waterRate;
    private double skeletalMuscleRate;
    private double boneMass;
    private int bmr;
    private int bodyType;
    private double proteinRate;
    private double leanBodyWeight;
    private double muscleMass;
    private int bodyAge;
    private double score;
    private double heartIndex;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setTrueResistance50(int trueResistance50) {
        this.trueResistance50 = trueResistance50;
    }

    public void setTrueResistance500(int trueResistance500) {
        this.trueResistance500 = trueResistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * True for data the scale measured earlier and kept, false for a live measurement.
     */
    public void setHasMeasured(boolean hasMeasured) {
        this.hasMeasured = hasMeasured;
    }

    /**
     * Whether the body-composition values below were worked out.
     */
    public boolean hasComposition() {
        return composition;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public double getFatMass() {
        return fatMass;
    }

    public double getSubcutaneousFat() {
        return subcutaneousFat;
    }

    public int getVisceralFat() {
        return visceralFat;
    }

    public double getWaterRate() {
        return waterRate;
    }

    public double getSkeletalMuscleRate() {
        return skeletalMuscleRate;
    }

    public double getBoneMass() {
        return boneMass;
    }

    public int getBmr() {
        return bmr;
    }

    public int getBodyType() {
        return bodyType;
    }

    public double getProteinRate() {
        return proteinRate;
    }

    public double getLeanBodyWeight() {
        return leanBodyWeight;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public double getScore() {
        return score;
    }

    public double getHeartIndex() {
        return heartIndex;
    }

    /**
     * Works out BMI, the heart index and, when a 50 kHz impedance was measured and the user has
     * not switched fat measurement off, the body composition. The user's clothes weight is taken
     * off the weight first; the stored weight itself is not changed, so calling this again gives
     * the same result.
     * <p>
     * Fat-free mass (FFM) follows Sun et al. (2003), which needs no reactance (H in cm, W in kg,
     * R = R50 in ohms): men FFM = -10.68 + 0.65·H²/R + 0.26·W + 0.02·R, women
     * FFM = -9.53 + 0.69·H²/R + 0.17·W + 0.02·R; kept within 30–95 % of the weight, and 4 % higher in
     * athlete mode. Skeletal muscle follows Janssen et al.
     * (2000): SM = 0.401·H²/R50 + 3.825·sex − 0.071·age + 5.102.
     */
    public void calcBodyData(BleUser user) {
        clearComposition();
        if (user == null) {
            return;
        }
        double w = netWeight(user);
        int h = user.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int sex = user.getGender() == BleUser.GENDER_MALE ? 1 : 0;
        int age = user.calcAge();
        bmi = w / Math.pow(h / 100.0, 2);
        heartIndex = calcHeartIndex(w, h, heartRate);
        if (resistance50 <= 0 || user.isCloseMeasureBodyFat()) {
            return;
        }
        double index50 = (double) h * h / resistance50;
        double ffm = sex == 1
                ? -10.68 + 0.65 * index50 + 0.26 * w + 0.02 * resistance50
                : -9.53 + 0.69 * index50 + 0.17 * w + 0.02 * resistance50;
        if (user.getAthleteType() == 1) {
            ffm *= 1.04;
        }
        ffm = Math.max(0.30 * w, Math.min(0.95 * w, ffm));
        double sm = 0.401 * index50 + 3.825 * sex - 0.071 * age + 5.102;
        compose(w, h, age, sex, ffm, 0.732 * ffm, 0.05 * ffm, 0.218 * ffm, sm,
                visceralLevel(w - ffm, sex, 0));
    }

    /**
     * Physique calculation: the composition estimated from weight, height, age and gender alone,
     * with no impedance. Body fat follows Deurenberg et al. (1991):
     * BF% = 1.2·BMI + 0.23·age − 10.8·sex − 5.4, plus 3 points for Asian reference data
     * ({@link #PHYSIQUE_METHOD_ASIA}) and minus 4 in athlete mode. Skeletal muscle is taken as half
     * of the muscle mass.
     */
    public void initWithAthlete(int physiqueMethod, int height, int age, int gender, int athleteType) {
        clearComposition();
        double w = weight;
        if (w <= 0 || height <= 0) {
            return;
        }
        int sex = gender == BleUser.GENDER_MALE ? 1 : 0;
        bmi = w / Math.pow(height / 100.0, 2);
        heartIndex = calcHeartIndex(w, height, heartRate);
        double fatRate = 1.2 * bmi + 0.23 * age - 10.8 * sex - 5.4;
        if (physiqueMethod == PHYSIQUE_METHOD_ASIA) {
            fatRate += 3;
        }
        if (athleteType == 1) {
            fatRate -= 4;
        }
        fatRate = Math.max(5, Math.min(70, fatRate));
        double ffm = w * (1 - fatRate / 100);
        double bone = 0.05 * ffm;
        compose(w, height, age, sex, ffm, 0.732 * ffm, bone, 0.218 * ffm, 0.5 * (ffm - bone),
                visceralLevel(w - ffm, sex, 0));
    }

    /**
     * Eight-electrode fitting for a single-Bluetooth scale, from the impedances as they stand in
     * this data (after any clamping). See {@link #calcDoubleSpecialtyBodyData}.
     */
    public void calcSingleSpecialtyBodyData(BleUser user, double intercept, double index50Coefficient,
                                            double index500Coefficient, double weightCoefficient,
                                            double ageCoefficient, double genderCoefficient,
                                            double waterFraction, double boneFraction,
                                            double skeletalMuscleFraction, double proteinFraction,
                                            double visceralCoefficient) {
        fit(user, resistance50, resistance500, intercept, index50Coefficient, index500Coefficient,
                weightCoefficient, ageCoefficient, genderCoefficient, waterFraction, boneFraction,
                skeletalMuscleFraction, proteinFraction, visceralCoefficient);
    }

    /**
     * Eight-electrode fitting for a dual-mode (Bluetooth and WiFi) scale. These scales calibrate
     * on board, so the fit uses the true impedances they sent, falling back to the stored ones
     * where a true value is 0.
     * <p>
     * The fit is linear: FFM = intercept + index50Coefficient·H²/R50 + index500Coefficient·H²/R500
     * + weightCoefficient·W + ageCoefficient·age + genderCoefficient·sex. Water, bone, skeletal
     * muscle and protein are the given fractions of FFM, and the visceral fat level is
     * visceralCoefficient times the fat mass (1 to 30). A fit that gives no FFM between 0 and the
     * weight (for instance with all coefficients 0), or data without a 50 kHz impedance, leaves
     * the data as it was.
     */
    public void calcDoubleSpecialtyBodyData(BleUser user, double intercept, double index50Coefficient,
                                            double index500Coefficient, double weightCoefficient,
                                            double ageCoefficient, double genderCoefficient,
                                            double waterFraction, double boneFraction,
                                            double skeletalMuscleFraction, double proteinFraction,
                                            double visceralCoefficient) {
        int r50 = trueResistance50 > 0 ? trueResistance50 : resistance50;
        int r500 = trueResistance500 > 0 ? trueResistance500 : resistance500;
        fit(user, r50, r500, intercept, index50Coefficient, index500Coefficient,
                weightCoefficient, ageCoefficient, genderCoefficient, waterFraction, boneFraction,
                skeletalMuscleFraction, proteinFraction, visceralCoefficient);
    }

    private void fit(BleUser user, int r50, int r500, double intercept, double index50Coefficient,
                     double index500Coefficient, double weightCoefficient, double ageCoefficient,
                     double genderCoefficient, double waterFraction, double boneFraction,
                     double skeletalMuscleFraction, double proteinFraction,
                     double visceralCoefficient) {
        if (user == null || r50 <= 0) {
            return;
        }
        double w = netWeight(user);
        int h = user.getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        int sex = user.getGender() == BleUser.GENDER_MALE ? 1 : 0;
        int age = user.calcAge();
        double index50 = (double) h * h / r50;
        double index500 = r500 > 0 ? (double) h * h / r500 : 0;
        double ffm = intercept + index50Coefficient * index50 + index500Coefficient * index500
                + weightCoefficient * w + ageCoefficient * age + genderCoefficient * sex;
        if (!(ffm > 0 && ffm < w)) {
            return;
        }
        clearComposition();
        bmi = w / Math.pow(h / 100.0, 2);
        heartIndex = calcHeartIndex(w, h, heartRate);
        compose(w, h, age, sex, ffm, waterFraction * ffm, boneFraction * ffm,
                proteinFraction * ffm, skeletalMuscleFraction * ffm,
                visceralLevel(w - ffm, sex, visceralCoefficient));
    }

    private double netWeight(BleUser user) {
        double clothes = user.getClothesWeight();
        return clothes > 0 && clothes < weight ? weight - clothes : weight;
    }

    private void clearComposition() {
        composition = false;
        bmi = 0;
        bodyFatRate = 0;
        fatMass = 0;
        subcutaneousFat = 0;
        visceralFat = 0;
        waterRate = 0;
        skeletalMuscleRate = 0;
        boneMass = 0;
        bmr = 0;
        bodyType = 0;
        proteinRate = 0;
        leanBodyWeight = 0;
        muscleMass = 0;
        bodyAge = 0;
        score = 0;
        heartIndex = 0;
    }

    /**
     * Fills the composition from the fat-free mass and its parts. Basal metabolism follows
     * Katch–McArdle (370 + 21.6·FFM). Subcutaneous fat is the fat share outside the visceral one
     * (12 % of fat for men, 8 % for women). Body age moves one year per two points of body fat
     * away from the reference (15 % men, 25 % women), at most ten years. The score starts at 100
     * and loses two points per BMI unit away from 22 and one per body-fat point away from the
     * reference, down to 50. The body type is 1 to 9: fat level (low, normal, high) times three
     * plus muscle level (low, normal, high) plus one.
     */
    private void compose(double w, int h, int age, int sex, double ffm, double water, double bone,
                         double protein, double skeletalMuscle, int visceral) {
        composition = true;
        fatMass = w - ffm;
        bodyFatRate = fatMass / w * 100;
        double visceralShare = sex == 1 ? 0.12 : 0.08;
        subcutaneousFat = bodyFatRate * (1 - visceralShare);
        visceralFat = visceral;
        waterRate = water / w * 100;
        boneMass = bone;
        muscleMass = ffm - bone;
        proteinRate = protein / w * 100;
        skeletalMuscleRate = skeletalMuscle / w * 100;
        leanBodyWeight = ffm;
        bmr = (int) Math.round(370 + 21.6 * ffm);
        double referenceFat = sex == 1 ? 15 : 25;
        int ageShift = (int) Math.round((bodyFatRate - referenceFat) / 2);
        bodyAge = Math.max(1, age + Math.max(-10, Math.min(10, ageShift)));
        score = Math.max(50, Math.min(100,
                100 - 2 * Math.abs(bmi - 22) - Math.abs(bodyFatRate - referenceFat)));
        int fatLevel = bodyFatRate < referenceFat - 5 ? 0 : (bodyFatRate <= referenceFat + 5 ? 1 : 2);
        double muscleLow = sex == 1 ? 35 : 28;
        double muscleHigh = sex == 1 ? 45 : 36;
        int muscleLevel = skeletalMuscleRate < muscleLow ? 0 : (skeletalMuscleRate <= muscleHigh ? 1 : 2);
        bodyType = fatLevel * 3 + muscleLevel + 1;
    }

    /**
     * Visceral fat level 1 to 30: the coefficient times the fat mass when a coefficient is given,
     * otherwise two levels per kg of visceral fat (12 % of the fat mass for men, 8 % for women).
     */
    private static int visceralLevel(double fatMass, int sex, double coefficient) {
        double level = coefficient != 0 ? coefficient * fatMass : fatMass * (sex == 1 ? 0.12 : 0.08) * 2;
        return (int) Math.max(1, Math.min(30, Math.round(level)));
    }

    /**
     * Cardiac index in L/min/m²: heart rate times a 70 ml stroke volume, over the body surface area
     * (Mosteller). 0 without a heart rate.
     */
    private static double calcHeartIndex(double w, int h, int heartRate) {
        if (heartRate <= 0) {
            return 0;
        }
        double bsa = Math.sqrt(h * w / 3600.0);
        return heartRate * 0.07 / bsa;
    }
}
