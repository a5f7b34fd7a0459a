// Stand-in for the INFOnline measurement library (not served by any registry): the privacy setting a
// session is started with (the app uses LIN).
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
    LIN
}
