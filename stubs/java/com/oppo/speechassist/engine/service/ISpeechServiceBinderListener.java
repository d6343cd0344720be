// Stand-in for the speech assistant app's session callback interface (AIDL style, local binder).
package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeechServiceBinderListener extends IInterface {

    void onLoss(boolean passivity) throws RemoteException;

    void onFree() throws RemoteException;

    void onSuccess() throws RemoteException;

    void onError(int error) throws RemoteException;

    /**
     * Unlike a generated Stub, this has no onTransact, so only in-process calls arrive.
     */
    abstract class Stub extends Binder implements ISpeechServiceBinderListener {
        public Stub() {
            attachInterface(this, "com.oppo.speechassist.engine.service.ISpeechServiceBinderListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
