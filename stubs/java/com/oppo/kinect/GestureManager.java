// Stand-in for the phone's gesture (air motion) service client; the app never creates one, nothing is done.
package com.oppo.kinect;

public class GestureManager {

    public void disable(GestureStateCallback callback, int gesture) {
    }

    public void unbindService() {
    }
}
