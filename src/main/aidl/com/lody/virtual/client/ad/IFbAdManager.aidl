package com.lody.virtual.client.ad;

import com.lody.virtual.client.ad.IFbAdListener;

interface IFbAdManager {
    void init(IFbAdListener listener);
    void preLoad(String key, String adId);
    void show(String key, String adId, boolean isAdmob);
}
