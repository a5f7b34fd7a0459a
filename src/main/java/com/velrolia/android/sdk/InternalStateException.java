package com.velrolia.android.sdk;

/**
 * Thrown when a method of AditionView is called in a state that does not allow it
 * (the view is not functional, or already executed).
 */
public class InternalStateException extends RuntimeException {

	public InternalStateException(String message) {
		super(message);
	}
}
