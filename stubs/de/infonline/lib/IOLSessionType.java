// Stand-in for the INFOnline measurement library (not served by any registry): the kinds of measurement
// session (SZM, the German IVW count, and OEWA, the Austrian one).
package de.infonline.lib;

public enum IOLSessionType {
    SZM, OEWA
}
