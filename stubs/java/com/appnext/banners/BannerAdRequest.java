/* Stand-in for the Appnext SDK's BannerAdRequest: an empty request. Not the real SDK. */
package com.appnext.banners;

public class BannerAdRequest {
}
