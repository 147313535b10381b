// Stand-in for the online music service SDK's exception (not obtainable): written from its callers
// in this project; ApiService throws it when the service's replacement answers with an HTTP error
// status.
package com.selvanix.core.exceptions;

public class ResponseErrorException extends Exception {
	public ResponseErrorException(String message) {
		super(message);
	}
}
