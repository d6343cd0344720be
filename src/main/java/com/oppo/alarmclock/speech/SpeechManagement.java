/*
 * Connects to the speech service found by the action "com.oppo.speechassist.speechservice" and
 * relays requests to start and stop waiting for a wake-up. The constructor starts a background
 * HandlerThread; start binds the service, and onServiceConnected obtains an ISpeechServiceBinder
 * by passing CSpeechBinderInfo and registers iListener on it. startAwaitingWaked and
 * stopAwaitingWaked post messages that EngineHandler runs on that thread against mServiceHandler,
 * dropping them while it is still null. The service's success callback is forwarded to the
 * ISPSuccessListener, and destroy stops the thread and unbinds.
 */
package com.oppo.alarmclock.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.oppo.alarmclock.utils.Log;
import com.oppo.speechassist.engine.info.EngineType;
import com.oppo.speechassist.engine.info.EngineTypeSet;
import com.oppo.speechassist.engine.service.IAwaitingWakeListener;
import com.oppo.speechassist.engine.service.ISpeechBinderInfo;
import com.oppo.speechassist.engine.service.ISpeechService;
import com.oppo.speechassist.engine.service.ISpeechServiceBinder;
import com.oppo.speechassist.engine.service.ISpeechServiceBinderListener;

import java.lang.ref.WeakReference;

public class SpeechManagement {
	protected static final String TAG = "ClockTAG SpeechManagement";
	
	private final ISpeechServiceBinderListener iListener = new CSpeechServiceBinderListener(this);
	
	/**
	 * Set on connect and cleared on disconnect; start binds only while it is false.
	 */
	private boolean mHasBind;
	
	private Context mContext;
	
	/**
	 * Null until onServiceConnected fills it; EngineHandler reads it on the worker thread.
	 */
	protected ISpeechServiceBinder mServiceHandler;
	
	private EngineHandler mEngineMsgHandler;
	
	private static final int MSG_STOP_SPEECH = 2;
	private static final int MSG_START = 8;
	/**
	 * Started in the constructor before its looper is handed to EngineHandler.
	 */
	private HandlerThread mThread = new HandlerThread("speech_enroll_thread");
	
	private final ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mHasBind = false;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.i(TAG, "service connected.");
			mHasBind = true;
			ISpeechService ss = ISpeechService.Stub.asInterface(service);
			try {
				// If creating the binder throws, mServiceHandler keeps its previous value and
				// iListener is not registered.
				mServiceHandler = ss.generateSpeechServiceBinder(new CSpeechBinderInfo());
				mServiceHandler.bindHandler(iListener);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	public SpeechManagement(Context context){
		mThread.start();
		mEngineMsgHandler = new EngineHandler(this, mThread.getLooper());
		mContext = context;
	}
	
	public void destroy(){
		// Quitting the looper discards any start or stop request still queued.
		if(mThread != null)
			mThread.quit();
		
		mContext.unbindService(conn);
	}
	
	public void start(){
		if(!mHasBind){
			Intent service = new Intent("com.oppo.speechassist.speechservice");
			mContext.bindService(service, conn, Context.BIND_AUTO_CREATE);
		}
	}
	
    /**
     * onSuccess calls this listener without a null check, so it has to be set before the service
     * reports success.
     */
    ISPSuccessListener mISPSuccessListener = null;
	
	public ISPSuccessListener getISPSuccessListener() {
		return mISPSuccessListener;
	}

	public void setISPSuccessListener(ISPSuccessListener listener) {
		mISPSuccessListener = listener;
	}
	
	public void startAwaitingWaked(IAwaitingWakeListener listener){
		Log.d(TAG, "startAwaitingWaked");
		// Runs later on the worker thread; if the service binder does not exist yet, the request
		// is discarded, not retried.
		mEngineMsgHandler.sendMessage(mEngineMsgHandler.obtainMessage(MSG_START, listener));
	}
	
	public void stopAwaitingWaked(IAwaitingWakeListener listener){
        mEngineMsgHandler.sendMessage(mEngineMsgHandler.obtainMessage(MSG_STOP_SPEECH, listener));
    }
	
	/**
	 * Describes this client to the speech service: name "camera", level 2, not transient, and an
	 * engine set holding only EngineType.SIMPLE.
	 */
	private static final class CSpeechBinderInfo extends ISpeechBinderInfo.Stub {

		@Override
		public String getName() throws RemoteException {
			return "camera";
		}

		@Override
		public int getLevel() throws RemoteException {
			return 2;
		}

		@Override
		public boolean isTransient() throws RemoteException {
			return false;
		}

		@Override
		public EngineTypeSet initType() throws RemoteException {
			return EngineTypeSet.of(EngineType.SIMPLE);
		}
		
	}
	
	private static final class CSpeechServiceBinderListener extends ISpeechServiceBinderListener.Stub {

		/**
		 * A weak reference, so the registered stub does not keep this object reachable.
		 */
		private WeakReference<SpeechManagement> mSpeechManagement;
		
		public CSpeechServiceBinderListener(SpeechManagement speechManagement) {
			mSpeechManagement = new WeakReference<SpeechManagement>(speechManagement);
		}

		@Override
		public void onLoss(boolean passivity) throws RemoteException {
		}

		@Override
		public void onFree() throws RemoteException {
		}

		@Override
		public void onSuccess() throws RemoteException {
			Log.i(TAG, "bind success");
			
			SpeechManagement speechManagement = mSpeechManagement.get();
			speechManagement.getISPSuccessListener().onSuccess();
		}

		@Override
		public void onError(int arg0) throws RemoteException {
		}
		
	}
	
	public interface ISPSuccessListener{
		void onSuccess();
	}
	
	/**
	 * Runs the queued requests on the speech thread, casting msg.obj back to the caller's wake
	 * listener.
	 */
	private static final class EngineHandler extends Handler {
		private WeakReference<SpeechManagement> speechMgrRef;

		public EngineHandler(SpeechManagement speechMgr, Looper looper) {
			super(looper);
			this.speechMgrRef = new WeakReference<SpeechManagement>(speechMgr);
		}

        @Override
        public void handleMessage(Message msg) {
            SpeechManagement speechManagement = speechMgrRef.get();
            ISpeechServiceBinder handler = speechManagement.mServiceHandler;
            if (handler == null) {
                return;
            }
            try {
                switch (msg.what) {
                case MSG_START:
                    // 9 is the wake-up scene passed to the speech service
                    handler.startAwaitingWakedWithScene((IAwaitingWakeListener) msg.obj, 9);
                    break;
                case MSG_STOP_SPEECH:
                    handler.stopAwaitingWaked((IAwaitingWakeListener) msg.obj);
                    break;
                default:// do nothing
                    break;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
