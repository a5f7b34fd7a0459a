// Stand-in for Piano Composer (not served by any registry): the listener for the event that says
// the reader was put in a user segment.
package io.piano.android.composer.listeners;

public interface UserSegmentListener extends EventTypeListener {
}
