/*
 * Holds device-level details as plain String fields behind matching getters and setters: the
 * Android id, device name, model, country number, Android and ROM versions, brand, time zone and
 * mcc. Nothing checks format or presence.
 */
package tct.datahub.sdk.gpupload.model;

public class SystemInfoModel {
    /**
     * Unset fields stay null, so readers must handle null for every getter.
     */
    private String androidId;
    private String deviceName;
    private String model;
    private String countryNo;
    private String androidVersion;
    private String romVersion;
    private String brand;
    private String timeZone;
    /**
     * There is no toString override, unlike AppMode, so logging an instance prints only the class
     * name and hash code.
     */
    private String mcc;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCountryNo() {
        return countryNo;
    }

    public void setCountryNo(String countryNo) {
        this.countryNo = countryNo;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }
}
