package ch.dordario.apgconnect.networking;

/**
 * Marker for classes that ProGuard must keep.
 *
 */
public interface ProguardVisible {
}
