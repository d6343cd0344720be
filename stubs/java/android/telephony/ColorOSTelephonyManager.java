// Stand-in for the phone's dual-SIM telephony manager: the stock TelephonyManager answers for either SIM.
package android.telephony;

import android.content.Context;

public class ColorOSTelephonyManager {

    private final TelephonyManager mTelephonyManager;

    private ColorOSTelephonyManager(Context context) {
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static ColorOSTelephonyManager getDefault(Context context) {
        return new ColorOSTelephonyManager(context);
    }

    public void listenGemini(PhoneStateListener listener, int events, int simId) {
        mTelephonyManager.listen(listener, events);
    }

    public int getCallStateGemini(int simId) {
        return mTelephonyManager.getCallState();
    }
}
