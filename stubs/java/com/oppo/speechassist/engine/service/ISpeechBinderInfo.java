// Stand-in for the speech assistant app's client description interface (AIDL style, local binder).
package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.oppo.speechassist.engine.info.EngineTypeSet;

public interface ISpeechBinderInfo extends IInterface {

    String getName() throws RemoteException;

    int getLevel() throws RemoteException;

    boolean isTransient() throws RemoteException;

    EngineTypeSet initType() throws RemoteException;

    /**
     * Unlike a generated Stub, this has no onTransact, so only in-process calls arrive.
     */
    abstract class Stub extends Binder implements ISpeechBinderInfo {
        public Stub() {
            attachInterface(this, "com.oppo.speechassist.engine.service.ISpeechBinderInfo");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
