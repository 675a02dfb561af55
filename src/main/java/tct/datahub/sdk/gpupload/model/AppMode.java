/*
 * Holds one app's details as plain fields behind matching getters and setters, with no validation.
 * Until a field is set, its string holds null and its long time holds 0.
 */
package tct.datahub.sdk.gpupload.model;

public class AppMode {
    private String appName;
    private String appVersion;
    /**
     * The install and last-update times are kept as longs, while the last-used and usage times
     * below are strings. Callers must convert each of them in its own way.
     */
    private long appInstallTime;
    private long appLastUpdateTime;
    private String appInstallSource;
    private String packageName;
    /**
     * This is stored as text rather than as a number, so nothing here checks that it parses.
     */
    private String lastTimeUsed;
    private String restrictStatus;
    /**
     * This is also a string, set and read as given.
     */
    private String usageTime;
    private String userAppFlag;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public long getAppInstallTime() {
        return appInstallTime;
    }

    public void setAppInstallTime(long appInstallTime) {
        this.appInstallTime = appInstallTime;
    }

    public long getAppLastUpdateTime() {
        return appLastUpdateTime;
    }

    public void setAppLastUpdateTime(long appLastUpdateTime) {
        this.appLastUpdateTime = appLastUpdateTime;
    }

    public String getAppInstallSource() {
        return appInstallSource;
    }

    public void setAppInstallSource(String appInstallSource) {
        this.appInstallSource = appInstallSource;
    }

    public String getLastTimeUsed() {
        return lastTimeUsed;
    }

    public void setLastTimeUsed(String lastTimeUsed) {
        this.lastTimeUsed = lastTimeUsed;
    }

    public String getRestrictStatus() {
        return restrictStatus;
    }

    public void setRestrictStatus(String restrictStatus) {
        this.restrictStatus = restrictStatus;
    }

    public String getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(String usageTime) {
        this.usageTime = usageTime;
    }

    public String getUserAppFlag() {
        return userAppFlag;
    }

    public void setUserAppFlag(String userAppFlag) {
        this.userAppFlag = userAppFlag;
    }

    /**
     * Prints the fields in declaration order, each wrapped in single quotes, including the two
     * longs. A null string prints as null. For example, appName "Notes" and an unset appVersion
     * give appName='Notes', appVersion='null'. The output is meant for logs, and neither escaping
     * nor parsing is done.
     */
    @Override
    public String toString() {
        return "AppMode{" +
                "appName='" + appName + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", appInstallTime='" + appInstallTime + '\'' +
                ", appLastUpdateTime='" + appLastUpdateTime + '\'' +
                ", appInstallSource='" + appInstallSource + '\'' +
                ", packageName='" + packageName + '\'' +
                ", lastTimeUsed='" + lastTimeUsed + '\'' +
                ", restrictStatus='" + restrictStatus + '\'' +
                ", usageTime='" + usageTime + '\'' +
                ", userAppFlag='" + userAppFlag + '\'' +
                '}';
    }
}
