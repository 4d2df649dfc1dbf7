/*
 * Holds one broadcast scale reading decoded from a BLE scan result and turns it into a scale
 * record on request. buildData is the entry point: it classifies the scan, fills identity fields
 * for the recognised scale types, then decodes the advertisement bytes into unit, weight and, for
 * steady readings, measure code and resistance. generateScaleData needs a complete reading and a
 * stored scan result. syncUnit stores a new unit in the shared ConfigManager config and advertises
 * it to the scale. The context, scan result and resistance are not parceled, so a copy rebuilt
 * from a Parcel cannot generate data until buildData runs on it.
 */
package com.qn.device.out;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.qnble.utils.QNLogUtils;
import com.qingniu.scale.decoder.AdvertiseStatusCallback;
import com.qingniu.scale.decoder.utils.UnitTransform;
import com.qingniu.scale.measure.broadcast.QNAdvertiseManager;
import com.qingniu.scale.model.BaseBroadcastData;
import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;
import com.qingniu.scale.model.ScaleMeasuredBean;
import com.qingniu.scale.utils.ScaleBleUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import qnsdk.internal.core.config.ConfigManager;
import qnsdk.internal.core.config.UnitConverter;
import qnsdk.internal.core.model.ScaleModelResolver;

import java.util.Date;

public class QNBleBroadcastDevice implements Parcelable {

    private final String tag = QNBleBroadcastDevice.class.getSimpleName();
    private String mac;
    private String name;
    private String modeId;
    private String bluetoothName;
    private int rssi;
    /**
     * Boxed value that stays null until setScanResult runs; it is set false for scale type 120 and
     * true for types 121 and 124.
     */
    private Boolean supportUnitChange;
    /**
     * Internal unit taken from each decoded packet; syncUnit does not change this field.
     */
    private int unit;
    private double weight;
    /**
     * True only while the last decoded packet was steady; generateScaleData refuses to build a
     * record while it is false.
     */
    private boolean complete;
    private int measureCode;
    /**
     * Updated from steady packets only, and later passed as the 50 resistance of the record.
     */
    private int resistanceValue;

    /**
     * Kept from buildData for the advertise call in syncUnit.
     */
    private Context context;
    private ScanResult scanResult;

    public QNBleBroadcastDevice() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one order without
     * the other shifts every later value. A nonzero byte restores complete as true.
     */
    protected QNBleBroadcastDevice(Parcel in) {
        mac = in.readString();
        name = in.readString();
        modeId = in.readString();
        bluetoothName = in.readString();
        rssi = in.readInt();
        supportUnitChange = (Boolean) in.readValue(Boolean.class.getClassLoader());
        unit = in.readInt();
        weight = in.readDouble();
        complete = in.readByte() != 0;
        measureCode = in.readInt();
    }

    public String getBluetoothName() {
        return bluetoothName;
    }

    public int getRSSI() {
        return rssi;
    }

    public String getModeId() {
        return modeId;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public double getWeight() {
        return weight;
    }

    public int getUnit() {
        return unit;
    }

    public int getMeasureCode() {
        return measureCode;
    }

    public Boolean getSupportUnitChange() {
        return supportUnitChange;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Both the raw and the true resistances get the same inputs. The record also carries this
     * device's MAC and the measuring method resolved from modeId.
     */
    private BleScaleData createScaleData(double weight1, long time, int resistances50, int resistances500, boolean
            hasMeasured) {
        BleScaleData data = new BleScaleData();
        data.setHasMeasured(hasMeasured);
        data.setWeight(weight1);
        data.setMeasureTime(new Date(time));
        data.setResistance50(resistances50);
        data.setResistance500(resistances500);
        data.setTrueResistance50(resistances50);
        data.setTrueResistance500(resistances500);
        data.setMac(mac);
        data.setMethod(ScaleModelResolver.resolve(this.modeId).getMethod());
        return data;
    }

    private ScaleMeasuredBean createMeasuredBean(BleScaleData data, BleUser bleUser) {
        ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
        scaleMeasuredBean.setData(data);
        scaleMeasuredBean.setUser(bleUser);
        return scaleMeasuredBean;
    }

    private void setScanResult(ScanResult scanResult, boolean supportChange) {
        this.scanResult = scanResult;
        this.mac = scanResult.getMac();
        this.modeId = ScaleBleUtils.decodeInternalModel(scanResult);
        this.name = ScaleModelResolver.resolve(this.modeId).getModel();

        // Prefers the device's own name, and falls back to the truth local name from the scan when
        // that name is null.
        this.bluetoothName = scanResult.getDevice().getName() == null ? scanResult.getTruthLocalName() : scanResult
                .getDevice().getName();
        this.rssi = scanResult.getRssi();
        this.supportUnitChange = supportChange;
    }

    /**
     * If the bytes do not decode, it returns without touching any field. Unit and weight update on
     * every packet, but measure code and resistance update only on steady ones, so an unsteady
     * packet leaves the last steady values in place.
     */
    private void parseBroadcastData(byte[] data, int deviceType) {
        BaseBroadcastData baseBroadcastData = BaseBroadcastData.buildData(data, deviceType);
        if (baseBroadcastData == null) {
            return;
        }

        boolean steady = baseBroadcastData.isSteady();
        unit = UnitConverter.toInternal(baseBroadcastData.getUnitType());
        // Each decoded packet overwrites the unit in the shared config with the scale's current
        // unit.
        QNConfig config = new QNConfig();
        config.setUnit(unit);
        ConfigManager.getInstance().setConfig(config);

        this.weight = baseBroadcastData.getWeight();
        if (steady) {
            measureCode = baseBroadcastData.getMeasureCode();

            resistanceValue = baseBroadcastData.getResistanceValue();

            complete = true;
        } else {
            complete = false;
        }
    }


    /**
     * Only scale types 120, 121 and 124 store scan fields. Any other type still parses the bytes
     * but leaves scanResult as it was, so generateScaleData then fails unless an earlier call
     * stored one.
     */
    public void buildData(Context context, ScanResult scanResult) {
        this.context = context;
        byte[] scanRecordByte = scanResult.getScanRecord().getBytes();
        int scaleType = ScaleBleUtils.checkScaleType(scanResult);
        if (scaleType == 120) {
            setScanResult(scanResult, false);
        } else if (scaleType == 121) {
            setScanResult(scanResult, true);
        } else if (scaleType == 124) {
            setScanResult(scanResult, true);
        }
        parseBroadcastData(scanRecordByte, scaleType);
    }

    /**
     * Checks a null user, then an incomplete reading, then a missing scan result; each failure
     * reports through the callback and returns null, so the callback must not be null. On success
     * the record uses the current time, the stored resistance as the 50 value, 0 as the 500 value
     * and hasMeasured false.
     */
    public QNScaleData generateScaleData(QNUser qnUser, QNResultCallback qnResultCallback) {
        if (qnUser == null) {
            qnResultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogUtils.error(this.tag, "generateScaleData(),QNUser为null");
            return null;
        } else if (!complete) {
            qnResultCallback.onResult(CheckStatus.ERROR_NOCOMPLETE_MEASURE.getCode(),
                    CheckStatus.ERROR_NOCOMPLETE_MEASURE.getMsg());
            QNLogUtils.error(this.tag, "generateScaleData(),未完成测量");
            return null;
        } else if (scanResult == null) {
            qnResultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),
                    CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogUtils.error(this.tag, "generateScaleData(),scanResult未获取数据");
            return null;
        } else {
            ScaleMeasuredBean scaleMeasuredBean = createMeasuredBean(createScaleData(this.weight,
                    System.currentTimeMillis(), this.resistanceValue, 0, false), qnUser.toBleUser(qnUser));
            QNScaleData qnScaleData = new QNScaleData().convertData(new QNBleDevice().getBleDevice(scanResult),
                    scaleMeasuredBean.generate().getData(), qnUser);
            qnResultCallback.onResult(CheckStatus.OK.getCode(),
                    CheckStatus.OK.getMsg());
            QNLogUtils.log(this.tag, "generateScaleData(),数据生成成功");
            QNLogUtils.log(this.tag, this.toString());  //打印广播信息
            return qnScaleData;
        }
    }

    /**
     * Accepts units 0 to 3 only; any other value reports an illegal argument and changes nothing.
     */
    public void syncUnit(int unit, QNResultCallback qnResultCallback) {
        if (unit == 0 ||
                unit == 1 ||
                unit == 2 ||
                unit == 3) {
            // When the scale does not support the change, it reports an error, and nothing is
            // written or advertised.
            if (!supportUnitChange) {
                qnResultCallback.onResult(CheckStatus.ERROR_NOSUPPORT_MODIFY.getCode(), CheckStatus
                        .ERROR_NOSUPPORT_MODIFY.getMsg());
                QNLogUtils.error(this.tag, "不支持修改广播秤单位");
                return;
            }
            QNConfig config = new QNConfig();
            // The requested unit is stored in device form. The advertise call then converts that
            // stored value again with bleToBroadcast.
            config.setUnit(UnitConverter.toDevice(unit));
            ConfigManager.getInstance().setConfig(config);
            // OK is reported before advertising starts, so the advertiser's success or failure
            // reaches only the log.
            qnResultCallback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                    QNLogUtils.log(tag, "AdvertiseStatusCallback()," +
                            "设置成功");
                }

                @Override
                public void onStartFailure() {
                    QNLogUtils.log(tag, "AdvertiseStatusCallback()," +
                            "设置失败");
                }
            }).advertise(context, mac, modeId, UnitTransform.bleToBroadcast(config.getUnit()));
            QNLogUtils.log(this.tag, "syncUnit(),设置成功");
        } else {
            qnResultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus
                    .ERROR_ILLEGAL_ARGUMENT.getMsg());
            QNLogUtils.error(this.tag, "syncUnit(),unit=" + unit);
        }
    }

    public static final Creator<QNBleBroadcastDevice> CREATOR = new Creator<QNBleBroadcastDevice>() {
        @Override
        public QNBleBroadcastDevice createFromParcel(Parcel in) {
            return new QNBleBroadcastDevice(in);
        }

        @Override
        public QNBleBroadcastDevice[] newArray(int size) {
            return new QNBleBroadcastDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write in the same order that the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mac);
        parcel.writeString(name);
        parcel.writeString(modeId);
        parcel.writeString(bluetoothName);
        parcel.writeInt(rssi);
        parcel.writeValue(supportUnitChange);
        parcel.writeInt(unit);
        parcel.writeDouble(weight);
        parcel.writeByte((byte) (complete ? 1 : 0));
        parcel.writeInt(measureCode);

    }

    @Override
    public String toString() {
        return "QNBleBroadcastDevice{" +
                ", mac='" + mac + '\'' +
                ", name='" + name + '\'' +
                ", modeId='" + modeId + '\'' +
                ", bluetoothName='" + bluetoothName + '\'' +
                ", RSSI=" + rssi +
                ", supportUnitChange=" + supportUnitChange +
                ", unit=" + unit +
                ", weight=" + weight +
                ", isComplete=" + complete +
                ", measureCode=" + measureCode +
                ", resistanceValue=" + resistanceValue +
                '}';
    }
}
