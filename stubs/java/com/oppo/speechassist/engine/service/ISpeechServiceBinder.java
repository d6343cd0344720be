// Stand-in for the speech assistant app's per-client session interface (AIDL style).
package com.oppo.speechassist.engine.service;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISpeechServiceBinder extends IInterface {

    void bindHandler(ISpeechServiceBinderListener listener) throws RemoteException;

    void startAwaitingWakedWithScene(IAwaitingWakeListener listener, int scene) throws RemoteException;

    void stopAwaitingWaked(IAwaitingWakeListener listener) throws RemoteException;
}
