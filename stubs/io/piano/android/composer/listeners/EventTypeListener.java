// Stand-in for Piano Composer (not served by any registry): a listener for one type of experience
// event; Composer.getExperience hands each event to the listeners of its type.
package io.piano.android.composer.listeners;

import io.piano.android.composer.model.Event;

public interface EventTypeListener {
    void onExecuted(Event event);
}
