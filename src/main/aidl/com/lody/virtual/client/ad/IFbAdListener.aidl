package com.lody.virtual.client.ad;

interface IFbAdListener {
    void onStartLoad(String key, String adId);
    void onLoggingImpression(String key, String adId);
    void onAdLoaded(String key, String adId);
    void onError(String key, String adId, int errCode, String errMsg);
    void onAdClicked(String key, String adId);
    void onInterstitialDisplayed(String key, String adId);
    void onInterstitialDismissed(String key, String adId);
    void onShowFailed(String key, String adId);
}
