/*
 * Unchecked exception carrying an optional message for sync failures.
 */
package com.sdk.core.base.error;

public class SyncException extends RuntimeException {
	public SyncException() {
		super();
	}
	
	public SyncException(String message) {
		super(message);
	}
}
