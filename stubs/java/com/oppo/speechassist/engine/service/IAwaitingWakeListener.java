// Stand-in for the speech assistant app's wake-word callback interface (AIDL style, local binder).
package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oppo.speechassist.engine.info.RecognizeResult;

public interface IAwaitingWakeListener extends IInterface {

    boolean onError(int error) throws RemoteException;

    boolean onStartAwaitingWaked() throws RemoteException;

    boolean onStopAwaitingWaked() throws RemoteException;

    boolean onWakedSucess(RecognizeResult result) throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so only in-process calls reach
     * these methods.
     */
    abstract class Stub extends Binder implements IAwaitingWakeListener {
        public Stub() {
            attachInterface(this, "com.oppo.speechassist.engine.service.IAwaitingWakeListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
