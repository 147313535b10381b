// Stand-in for the online music service SDK (not obtainable): written from its callers in this
// project; the service itself is not reachable, so nothing here returns service data.
package com.selvanix.core.exceptions;

public class ResponseErrorException extends Exception {
	public ResponseErrorException(String message) {
		super(message);
	}
}
