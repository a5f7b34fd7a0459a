// Stand-in for Piano Composer (not served by any registry): the listener for the event that says
// a meter (free articles left) was counted.
package io.piano.android.composer.listeners;

public interface MeterListener extends EventTypeListener {
}
