/* Stand-in for the Appnext SDK's OnAdLoaded callback. Not the real SDK. */
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded(String placementId);
}
