// Stand-in for the Millennial Media ad SDK, which no registry serves: only what PlayActivity calls.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException error);

    void MMAdOverlayClosed(MMAd ad);

    void onSingleTap(MMAd ad);

    class RequestListenerImpl implements RequestListener {

        public void MMAdOverlayLaunched(MMAd ad) {
        }

        public void MMAdRequestIsCaching(MMAd ad) {
        }

        public void requestCompleted(MMAd ad) {
        }

        public void requestFailed(MMAd ad, MMException error) {
        }

        public void MMAdOverlayClosed(MMAd ad) {
        }

        public void onSingleTap(MMAd ad) {
        }
    }
}
