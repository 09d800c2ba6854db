// Stand-in for the Millennial Media ad SDK, which no registry serves: only what PlayActivity calls.
// There is no ad server here, so it holds no ad: a fetch fails and no ad is ever available.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {

    private RequestListener listener;
    private MMRequest request;
    private String apid;

    public MMInterstitial(Context context) {
    }

    public void setMMRequest(MMRequest request) {
        this.request = request;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        listener.requestFailed(this, new MMException("no fill"));
    }

    public boolean isAdAvailable() {
        return false;
    }

    public void display() {
    }
}
