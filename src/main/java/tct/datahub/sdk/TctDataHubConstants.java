/*
 * Exposes the two event type enum values as constants on a plain class.
 */
package tct.datahub.sdk;

public class TctDataHubConstants {
    public static final TctDataHubEventType TYPE_RECORD_BY_DATE = TctDataHubEventType.TYPE_RECORD_BY_DATE;
    public static final TctDataHubEventType TYPE_RECORD_BY_TIME = TctDataHubEventType.TYPE_RECORD_BY_TIME;
}
