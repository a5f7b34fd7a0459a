// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): a native ad, as
// AdListener.onAdLoaded(NativeAdResponse) would hand it. No ad server is here, so none is ever made.
package com.appnexus.opensdk;

public interface NativeAdResponse {
}
