// Stand-in for a minified google-http-client type that ApiService names (com.google.api.client.b.d =
// the body of a request); nothing is read from it.
package com.google.api.client.b;

public interface d {
}
