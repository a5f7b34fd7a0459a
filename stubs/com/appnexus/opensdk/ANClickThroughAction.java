// Stand-in for the AppNexus (Xandr) mobile SDK (not served by any registry): what a click on an ad does.
// RETURN_URL hands the click URL to AdListener.onAdClicked(AdView, String) (listeners.AppnexusAdListener
// opens it itself).
package com.appnexus.opensdk;

public enum ANClickThroughAction {
    RETURN_URL
}
