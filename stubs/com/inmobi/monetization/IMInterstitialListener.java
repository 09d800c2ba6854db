// Stand-in for the InMobi ad SDK, which no registry serves: only what PlayActivity calls.
package com.inmobi.monetization;

import java.util.Map;

public interface IMInterstitialListener {

    void onShowInterstitialScreen(IMInterstitial ad);

    void onLeaveApplication(IMInterstitial ad);

    void onDismissInterstitialScreen(IMInterstitial ad);

    void onInterstitialLoaded(IMInterstitial ad);

    void onInterstitialFailed(IMInterstitial ad, IMErrorCode status);

    void onInterstitialInteraction(IMInterstitial ad, Map<String, String> params);
}
