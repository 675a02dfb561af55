/*
 * A plain mutable holder for one recorded event: a numeric id, thirteen text fields and an int
 * duration, each read and written through its own getter and setter. No setter checks or converts
 * its argument, and nothing in the class ties one field to another. The String fields start as ""
 * and the numbers as 0, so a model filled in only partly still returns text rather than null for
 * the fields that were never set. toString prints every field in a single line for logging.
 */
package tct.datahub.sdk.models;

public class MobileEventModel {

    /**
     * _id has no initializer, so it reads 0 until setId is called. Its accessors are getId/setId,
     * without the underscore that UploadModel keeps in get_id/set_id.
     */
    private long _id;
    /**
     * Every String field starts as "", so a fresh instance returns "" from its getters and prints
     * '' for it in toString, never null.
     */
    private String happenTime = "";
    private String packageName = "";
    private String teyeId = "";
    private String eventType = "";
    private String eventSubType = "";
    private String eventId = "";
    /**
     * paraMap is kept as one opaque string; this class neither parses nor validates its contents.
     */
    private String paraMap = "";
    private String appVersion = "";
    private String systemInfo = "";
    private String activityName = "";
    private String actionName = "";
    /**
     * duration starts at 0, and setDuration stores any int as given, negative values included.
     */
    private int duration = 0;

    private String errorType = "";
    private String errorMessage = "";

    public long getId() {
        return _id;
    }

    public String getHappenTime(){
        return happenTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTeyeId() {
        return teyeId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventSubType() {
        return eventSubType;
    }

    public String getParaMap() {
        return paraMap;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getSystemInfo() {
        return systemInfo;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActionName() {
        return actionName;
    }

    public int getDuration() {
        return duration;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setId(long id) {
        this._id = id;
    }

    /**
     * Each setter stores its argument as is, so passing null replaces the "" default, and the
     * getter then returns null while toString prints null.
     */
    public void setHappenTime(String happenTime){
        this.happenTime = happenTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTeyeId(String teyeId) {
        this.teyeId = teyeId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setEventSubType(String eventSubType) {
        this.eventSubType = eventSubType;
    }

    public void setParaMap(String paraMap) {
        this.paraMap = paraMap;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setSystemInfo(String systemInfo) {
        this.systemInfo = systemInfo;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setErrorType(String errorType) {
        this.errorType =  errorType;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage =  errorMessage;
    }

    @Override
    public String toString() {
        // Fields print in declaration order. String values are wrapped in single quotes and _id
        // and duration are not, so a fresh instance starts "MobileEventModel{_id=0, happenTime='',
        // packageName=''" and ends ", duration=0, errorType='', errorMessage=''}".
        return "MobileEventModel{" +
                "_id=" + _id +
                ", happenTime='" + happenTime + '\'' +
                ", packageName='" + packageName + '\'' +
                ", teyeId='" + teyeId + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventSubType='" + eventSubType + '\'' +
                ", eventId='" + eventId + '\'' +
                ", paraMap='" + paraMap + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", systemInfo='" + systemInfo + '\'' +
                ", activityName='" + activityName + '\'' +
                ", actionName='" + actionName + '\'' +
                ", duration=" + duration +
                ", errorType='" + errorType + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
