// Stand-in for Piano Composer (not served by any registry): told when Composer.getExperience fails.
package io.piano.android.composer.listeners;

public interface ExceptionListener {
    void onException(Exception exception);
}
