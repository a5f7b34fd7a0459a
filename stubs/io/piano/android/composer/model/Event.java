// Stand-in for Piano Composer (not served by any registry): an event of an experience, handed to the
// listener of its type. The stand-in's events carry nothing more: their details (templates, meters)
// would come from Piano's server.
package io.piano.android.composer.model;

public class Event {
}
