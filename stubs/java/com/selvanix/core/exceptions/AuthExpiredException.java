// Stand-in for the online music service SDK's exception (not obtainable): written from its callers
// in this project; ApiService throws it when the service's reply says the authorisation expired.
package com.selvanix.core.exceptions;

public class AuthExpiredException extends Exception {
	public AuthExpiredException() {
		super();
	}
}
