/*
 * Stand-in for the vendor's DataHub status callback interface (com.tct.internal.datahub, an AIDL
 * interface of the vendor framework), which cannot be had here: the two callbacks and the Stub
 * that the SDK extends.
 */
package com.tct.internal.datahub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDataHubStatusListener extends IInterface {

    void onDebugStateChanged(boolean isDebugEnable) throws RemoteException;

    void onDataHubStateChanged(boolean isEnable) throws RemoteException;

    abstract class Stub extends Binder implements IDataHubStatusListener {
        private static final String DESCRIPTOR = "com.tct.internal.datahub.IDataHubStatusListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
