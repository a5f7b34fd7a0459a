/*
 * A SecurityException subtype that only passes its message to the superclass.
 */
package com.velrolia.android.sdk;

public class MissingRequirementException extends SecurityException {

	public MissingRequirementException(String message) {
		super(message);
	}
}
