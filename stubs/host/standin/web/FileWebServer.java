package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Replacement server for the app's update hosts (upgrade.example, upgrade-server.example): a plain
 * HTTP server that answers GET with the file of the same path under its folder, query left out
 * (e.g. /firmware/gha8/stable/ver.json, /if/gha8/device_upgrade.php). Put a newer ver.json and
 * its file in the folder and the app offers the update. The replacements of other services that
 * share its address answer the requests for their own host names (route).
 * Run on its own: java standin.web.FileWebServer FOLDER [ADDRESS [PORT]]
 */
public class FileWebServer {
	private final HttpServer mServer;
	/** host name -> the replacement service that answers for it */
	private final Map<String, HttpHandler> mHosts = new ConcurrentHashMap<>();

	public FileWebServer(final File root, String address, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(address, port), 16);
		mServer.createContext("/", exchange -> {
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			HttpHandler service = mHosts.get(host.toLowerCase(Locale.ROOT));
			if (service != null) {
				service.handle(exchange);
			} else {
				serve(root, exchange);
			}
		});
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
	}

	/** the requests for these host names go to service (a replacement of that service) */
	public void route(HttpHandler service, String... hosts) {
		for (String host : hosts) {
			mHosts.put(host.toLowerCase(Locale.ROOT), service);
		}
	}

	private static void serve(File root, HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
		boolean ok = file.getPath().startsWith(root.getCanonicalPath()) && file.isFile();
		byte[] body = ok ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
		exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new FileWebServer(new File(args[0]), args.length > 1 ? args[1] : "0.0.0.0",
				args.length > 2 ? Integer.parseInt(args[2]) : 80);
	}
}
