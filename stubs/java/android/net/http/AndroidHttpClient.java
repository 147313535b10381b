// Stand-in for android.net.http.AndroidHttpClient, which left the Android SDK in API 23 (kept only in
// the org.apache.http.legacy library, not served by Maven Central): the two members UpgradeBase uses.
package android.net.http;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
	private final HttpParams mParams = new BasicHttpParams();

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient();
	}

	public HttpParams getParams() {
		return mParams;
	}
}
