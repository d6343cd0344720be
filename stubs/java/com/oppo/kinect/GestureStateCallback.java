// Stand-in for the phone's gesture service callback: the app overrides notifyResult.
package com.oppo.kinect;

public class GestureStateCallback {

    public void notifyResult(int[] value) {
    }
}
