// Stand-in for the online music service SDK's exception (not obtainable): written from its callers
// in this project; FFMediaPlayer throws it when no player has been created.
package com.selvanix.audio.exception;

public class NotCreatedYetException extends Exception {
	public NotCreatedYetException(String message) {
		super(message);
	}
}
