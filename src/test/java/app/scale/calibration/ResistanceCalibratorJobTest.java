/*
 * Checks ResistanceCalibrator on beans built by one helper: a 70 kg, 170 cm, 40-year-old male with
 * chosen impedances. The first test pins the clamping band. The second pins the order in which the
 * eight-electrode fit reads its terms and which impedance it uses.
 */
package app.scale.calibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * E9: the impedance calibrator a scale SDK hands each measurement to. adjustResistance keeps the
 * 50 kHz and 500 kHz impedances within tolerance x 20 ohm of the references (a reading beyond the
 * band moves to its nearer edge, one on the edge stays; without a 50 kHz reading nothing is
 * touched); eightElectrodesAdjustResistance fits the body composition with the stored terms,
 * from the stored impedances for a single-Bluetooth scale and from the scale's own true ones for a
 * dual-mode scale.
 */
@RunWith(RobolectricTestRunner.class)
public class ResistanceCalibratorJobTest {

    /**
     * The birthday is taken forty years back from now, so the age stays 40 whenever this runs.
     */
    private static ScaleMeasuredBean measured(int r50, int r500) {
        BleScaleData data = new BleScaleData();
        data.setWeight(70);
        data.setResistance50(r50);
        data.setResistance500(r500);
        BleUser user = new BleUser();
        user.setHeight(170);
        user.setGender(BleUser.GENDER_MALE);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -40);
        user.setBirthday(birthday.getTime());
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        return bean;
    }

    @Test
    public void clampsImpedancesIntoTheToleranceBand() {
        // Tolerance 2.0 gives a 40 ohm band: 460 to 540 at 50 kHz and 410 to 490 at 500 kHz.
        ResistanceCalibrator calibrator = new ResistanceCalibrator(500, 450, 2.0);

        ScaleMeasuredBean high = measured(560, 430);
        // assertSame shows that the bean is changed in place and returned, not copied.
        assertSame(high, calibrator.adjustResistance(high));
        assertEquals(540, high.getData().getResistance50());
        assertEquals(430, high.getData().getResistance500());

        // 450 rises to the lower edge 460 and 540 falls to the upper edge 490, so the two
        // impedances are clamped independently.
        ScaleMeasuredBean low = measured(450, 540);
        calibrator.adjustResistance(low);
        assertEquals(460, low.getData().getResistance50());
        assertEquals(490, low.getData().getResistance500());

        ScaleMeasuredBean edge = measured(540, 410);
        calibrator.adjustResistance(edge);
        assertEquals(540, edge.getData().getResistance50());
        assertEquals(410, edge.getData().getResistance500());

        // A 50 kHz reading of 0 leaves even the out-of-band 900 alone.
        ScaleMeasuredBean none = measured(0, 900);
        calibrator.adjustResistance(none);
        assertEquals(900, none.getData().getResistance500());

        ScaleMeasuredBean half = measured(600, 450);
        // Tolerance 1.125 gives 22.5 ohm and an edge of 522.5, and the expected 523 pins how the
        // half ohm rounds.
        new ResistanceCalibrator(500, 450, 1.125).adjustResistance(half);
        assertEquals(523, half.getData().getResistance50());
    }

    @Test
    public void eightElectrodeFitUsesTheTermsInTheirOrder() {
        // The terms act as intercept (11), height squared over impedance (3), weight (9), male
        // (2), water (7) and bone (5), as the expected values below show.
        ResistanceCalibrator calibrator = new ResistanceCalibrator(500, 450, 2.0);
        calibrator.setCalibrationTerm11(10);
        calibrator.setCalibrationTerm3(0.5);
        calibrator.setCalibrationTerm9(0.2);
        calibrator.setCalibrationTerm2(1);
        calibrator.setCalibrationTerm7(0.73);
        calibrator.setCalibrationTerm5(0.05);

        ScaleMeasuredBean single = measured(500, 450);
        single.getData().setTrueResistance50(400);
        // true is the single-Bluetooth case, so the stored 500 is used and the true 400 is
        // ignored.
        calibrator.eightElectrodesAdjustResistance(single, true);
        // FFM = 10 + 0.5 x 170² / 500 + 0.2 x 70 + 1 x male = 53.9 kg
        assertEquals(53.9, single.getData().getLeanBodyWeight(), 1e-9);
        // Body fat rate follows from the fit: (70 - 53.9) / 70 = 23 %.
        assertEquals(23.0, single.getData().getBodyFatRate(), 1e-9);
        assertEquals(0.73 * 53.9 / 70 * 100, single.getData().getWaterRate(), 1e-9);
        assertEquals(0.05 * 53.9, single.getData().getBoneMass(), 1e-9);

        ScaleMeasuredBean dual = measured(500, 450);
        dual.getData().setTrueResistance50(400);
        calibrator.eightElectrodesAdjustResistance(dual, false);
        // the true 50 kHz impedance: 10 + 0.5 x 170² / 400 + 14 + 1 = 61.125 kg
        assertEquals(61.125, dual.getData().getLeanBodyWeight(), 1e-9);
    }
}
