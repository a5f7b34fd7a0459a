// Stand-in for Piano Composer (not served by any registry): the listener for the event that says
// a template (the paywall offer) is to be shown.
package io.piano.android.composer.listeners;

public interface ShowTemplateListener extends EventTypeListener {
}
