// Stand-in for the InMobi ad SDK, which no registry serves: only what PlayActivity calls. There is
// no ad server here, so it holds no ad: a load fails with NO_FILL and it is never READY.
package com.inmobi.monetization;

import android.app.Activity;

public class IMInterstitial {

    public enum State { INIT, READY }

    private IMInterstitialListener listener;

    public IMInterstitial(Activity activity, String propertyId) {
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public void loadInterstitial() {
        listener.onInterstitialFailed(this, IMErrorCode.NO_FILL);
    }

    public State getState() {
        return State.INIT;
    }

    public void show() {
    }
}
