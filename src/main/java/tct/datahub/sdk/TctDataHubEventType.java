/*
 * Enumerates two event record types, each pairing a string name with a fixed subtype: by date with
 * ONE, by time with TWO.
 */
package tct.datahub.sdk;

public enum TctDataHubEventType {
    TYPE_RECORD_BY_DATE("event_type_by_date", TctDataHubEventSubType.ONE),
    TYPE_RECORD_BY_TIME("event_type_by_time", TctDataHubEventSubType.TWO);

    private TctDataHubEventSubType eventSubType;
    private String name;
    private TctDataHubEventType(String name, TctDataHubEventSubType eventSubType) {
        this.name = name;
        this.eventSubType = eventSubType;
    }

    public static enum TctDataHubEventSubType {
        ONE,
        TWO
    }
}
