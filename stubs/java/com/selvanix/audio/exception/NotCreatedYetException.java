// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.audio.exception;

public class NotCreatedYetException extends Exception {
	public NotCreatedYetException(String message) {
		super(message);
	}
}
