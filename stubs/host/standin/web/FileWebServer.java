package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Replacement server for the app's update hosts (upgrade.example, upgrade-server.example): a plain
 * HTTP server that answers GET with the file of the same path under its folder, query left out
 * (e.g. /firmware/gha8/stable/ver.json, /if/gha8/device_upgrade.php). Put a newer ver.json and
 * its file in the folder and the app offers the update.
 * Run on its own: java standin.web.FileWebServer FOLDER [ADDRESS [PORT]]
 */
public class FileWebServer {
	private final HttpServer mServer;

	public FileWebServer(final File root, String address, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(address, port), 16);
		mServer.createContext("/", exchange -> serve(root, exchange));
		mServer.start();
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
