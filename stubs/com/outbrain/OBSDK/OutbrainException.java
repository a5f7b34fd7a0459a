// Stand-in for the Outbrain SDK (not served by any registry): the checked exception Outbrain.register
// declares (misc.RussmediaApplication catches it).
package com.outbrain.OBSDK;

public class OutbrainException extends Exception {
}
