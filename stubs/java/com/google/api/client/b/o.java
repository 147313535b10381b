// Stand-in for two minified google-http-client types that ApiService names (com.google.api.client.b.o =
// a response with status and content); written from that one caller.
package com.google.api.client.b;

import java.io.IOException;
import java.io.InputStream;

public interface o {
	int getStatusCode();

	InputStream getContent() throws IOException;
}
