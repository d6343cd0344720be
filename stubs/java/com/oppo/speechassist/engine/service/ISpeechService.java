// Stand-in for the speech assistant app's service interface (AIDL style, local binders only).
package com.oppo.speechassist.engine.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeechService extends IInterface {

    ISpeechServiceBinder generateSpeechServiceBinder(ISpeechBinderInfo info) throws RemoteException;

    abstract class Stub extends Binder implements ISpeechService {
        private static final String DESCRIPTOR = "com.oppo.speechassist.engine.service.ISpeechService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISpeechService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process gives null here, where a generated asInterface would
            // wrap it in a proxy.
            return local instanceof ISpeechService ? (ISpeechService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
