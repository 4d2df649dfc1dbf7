/*
 * Implements the scale SDK's ResistanceAdjust hook for a scale under test. adjustResistance clamps
 * the 50 kHz and 500 kHz impedances of a measurement to within tolerance × 20 of the reference
 * values given at construction. It writes any clamped value back into the same BleScaleData and
 * returns the same bean. eightElectrodesAdjustResistance hands eleven calibration terms, set one
 * by one through the setters, to the data object's single- or dual-mode body calculation. Terms
 * left unset are passed as 0.0, so the setters must run before that method for their values to
 * count; the references and tolerance cannot change after construction.
 */
package app.scale.calibration;

import app.scale.util.NumberUtils;

import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.config.ResistanceAdjust;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.ScaleMeasuredBean;

public class ResistanceCalibrator implements ResistanceAdjust {
    /**
     * Reference impedances for the 50 kHz and 500 kHz channels; adjustResistance measures each
     * reading's distance from these.
     */
    private int referenceResistance50, referenceResistance500;
    /**
     * Boxed, and unboxed in adjustResistance, so a null tolerance throws NullPointerException once
     * a measurement with a nonzero 50 kHz impedance arrives.
     */
    private Double tolerance;
    /**
     * Calibration terms default to 0.0 and are read only by eightElectrodesAdjustResistance.
     */
    private double calibrationTerm1;
    private double calibrationTerm2;
    private double calibrationTerm3;
    private double calibrationTerm4;
    private double calibrationTerm5;
    private double calibrationTerm6;
    private double calibrationTerm7;
    private double calibrationTerm8;
    private double calibrationTerm9;
    private double calibrationTerm10;
    private double calibrationTerm11;

    /**
     * @param referenceResistance50  待测脂肪秤 50KHz 标准阻抗
     * @param referenceResistance500 待测脂肪秤 500KHz 标准阻抗
     * @param tolerance              待测脂肪秤误差范围
     */
    public ResistanceCalibrator(int referenceResistance50, int referenceResistance500, Double tolerance) {
        this.referenceResistance50 = referenceResistance50;
        this.referenceResistance500 = referenceResistance500;
        this.tolerance = tolerance;
    }

    public void setCalibrationTerm5(double calibrationTerm5) {
        this.calibrationTerm5 = calibrationTerm5;
    }

    @Override
    public ScaleMeasuredBean adjustResistance(ScaleMeasuredBean measuredBean) {
        BleScaleData bleScaleData = measuredBean.getData();
        int normalImpedance50 = bleScaleData.getResistance50();
        int normalImpedance500 = bleScaleData.getResistance500();
        // A zero 50 kHz reading returns the bean untouched, so the 500 kHz value is not clamped
        // either.
        if (normalImpedance50 == 0) {
            return measuredBean;
        }
        // Maximum allowed deviation from the reference impedance
        double referenceScantoCompensate = tolerance * 20.0;
        // Example: tolerance 1.0 gives a limit of 20; with reference 500, a reading of 530 (delta
        // 30) is rewritten as 520, while 485 (delta 15) is kept.
        double delta50 = Math.abs(normalImpedance50 - referenceResistance50);
        double delta500 = Math.abs(normalImpedance500 - referenceResistance500);
        // Only readings beyond the limit are written back; a delta exactly equal to the limit
        // passes unchanged.
        if (delta50 > referenceScantoCompensate) {
            normalImpedance50 = normalImpedance50 > referenceResistance50 ? NumberUtils.toInt(referenceResistance50 + referenceScantoCompensate) : NumberUtils.toInt(referenceResistance50 - referenceScantoCompensate);
            bleScaleData.setResistance50(normalImpedance50);
        }
        if (delta500 > referenceScantoCompensate) {
            normalImpedance500 = normalImpedance500 > referenceResistance500 ? NumberUtils.toInt(referenceResistance500 + referenceScantoCompensate) : NumberUtils.toInt(referenceResistance500 - referenceScantoCompensate);
            bleScaleData.setResistance500(normalImpedance500);
        }
        return measuredBean;
    }

    public void setCalibrationTerm6(double calibrationTerm6) {
        this.calibrationTerm6 = calibrationTerm6;
    }

    public void setCalibrationTerm7(double calibrationTerm7) {
        this.calibrationTerm7 = calibrationTerm7;
    }

    public void setCalibrationTerm8(double calibrationTerm8) {
        this.calibrationTerm8 = calibrationTerm8;
    }

    public void setCalibrationTerm10(double calibrationTerm10) {
        this.calibrationTerm10 = calibrationTerm10;
    }

    @Override
    public ScaleMeasuredBean eightElectrodesAdjustResistance(ScaleMeasuredBean normalMode, boolean isSigBluetooth) {
        // isSigBluetooth picks the single-Bluetooth calculation; otherwise the dual-mode one runs
        // with identical arguments.
        if (isSigBluetooth) {
            QNLogUtils.logAndWrite("Eight", "进行单蓝牙八电极拟合");
            // Terms go in the fixed order 11, 3, 1, 9, 4, 2, 7, 5, 10, 8, 6, not numerically; keep
            // both calls in step when changing it.
            normalMode.getData().calcSingleSpecialtyBodyData(normalMode.getUser(), calibrationTerm11, calibrationTerm3, calibrationTerm1, calibrationTerm9, calibrationTerm4, calibrationTerm2, calibrationTerm7, calibrationTerm5, calibrationTerm10, calibrationTerm8, calibrationTerm6);
        } else {
            QNLogUtils.logAndWrite("Eight", "进行双模八电极拟合");
            normalMode.getData().calcDoubleSpecialtyBodyData(normalMode.getUser(), calibrationTerm11, calibrationTerm3, calibrationTerm1, calibrationTerm9, calibrationTerm4, calibrationTerm2, calibrationTerm7, calibrationTerm5, calibrationTerm10, calibrationTerm8, calibrationTerm6);
        }
        return normalMode;
    }

    public void setCalibrationTerm1(double calibrationTerm1) {
        this.calibrationTerm1 = calibrationTerm1;
    }

    public void setCalibrationTerm2(double calibrationTerm2) {
        this.calibrationTerm2 = calibrationTerm2;
    }

    public void setCalibrationTerm3(double calibrationTerm3) {
        this.calibrationTerm3 = calibrationTerm3;
    }

    public void setCalibrationTerm4(double calibrationTerm4) {
        this.calibrationTerm4 = calibrationTerm4;
    }

    public void setCalibrationTerm9(double calibrationTerm9) {
        this.calibrationTerm9 = calibrationTerm9;
    }

    public void setCalibrationTerm11(double calibrationTerm11) {
        this.calibrationTerm11 = calibrationTerm11;
    }
}
