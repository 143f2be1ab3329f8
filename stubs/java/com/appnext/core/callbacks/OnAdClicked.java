/* Stand-in for the Appnext SDK's OnAdClicked callback. Not the real SDK. */
package com.appnext.core.callbacks;

public interface OnAdClicked {
    void adClicked();
}
