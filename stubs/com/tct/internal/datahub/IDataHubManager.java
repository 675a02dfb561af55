/*
 * Stand-in for the vendor's DataHub system service interface (com.tct.internal.datahub, an AIDL
 * interface of the vendor framework), which cannot be had here: the members the SDK calls, and a
 * Stub that a service in this process extends and that asInterface finds again from its binder.
 */
package com.tct.internal.datahub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDataHubManager extends IInterface {

    void onActivityCreated(String pkg) throws RemoteException;

    void onActivityPaused(String pkg) throws RemoteException;

    void onActivityResumed(String pkg) throws RemoteException;

    void onActivityDestroyed(String pkg) throws RemoteException;

    void onInsertEvent(long insertId, int insertType) throws RemoteException;

    void registerListener(IDataHubStatusListener listener, String id) throws RemoteException;

    void unregisterListener(IDataHubStatusListener listener) throws RemoteException;

    String getTeyeId() throws RemoteException;

    abstract class Stub extends Binder implements IDataHubManager {
        private static final String DESCRIPTOR = "com.tct.internal.datahub.IDataHubManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind the binder, or null when the binder is not one of this process. */
        public static IDataHubManager asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDataHubManager ? (IDataHubManager) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
