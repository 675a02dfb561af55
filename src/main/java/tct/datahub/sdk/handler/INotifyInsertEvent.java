package tct.datahub.sdk.handler;

/**
 * Notify Upload-process something is inserted in MobileEvent by using observer pattern.
 * | type | typeId  |
 * |------|---------|
 * |NORMAL_FIXED| 0 |
 * |NORMAL|   1     |
 * |SYSTEM|   2     |
 * |ACTIVITY| 3     |
 * |THROWABLE|  4    |
 */

public interface INotifyInsertEvent {

    /**
     * These values are the typeId passed to Callback.onInsertEvent and must match the table above.
     */
    public static final int INSERT_TYPE_EVENT_NORMAL_FIXED = 0;
    public static final int INSERT_TYPE_EVENT_NORMAL = 1;
    public static final int INSERT_TYPE_EVENT_SYSTEM = 2;
    public static final int INSERT_TYPE_EVENT_ACTIVITY = 3;
    public static final int INSERT_TYPE_EVENT_THROWABLE = 4;

    public static interface Callback {
        /**
         * startId is the row id returned by the dao write. MobileEventHandler never passes -1.
         */
        public void onInsertEvent(long startId, int typeId);
    }

    public void setCallback(Callback callback);

}
