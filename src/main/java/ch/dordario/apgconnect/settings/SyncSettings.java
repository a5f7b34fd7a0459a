package ch.dordario.apgconnect.settings;

/**
 * A part of the configuration from the brain that tells a manager how often it syncs.
 *
 */
public interface SyncSettings {

    int getInterval();
}
