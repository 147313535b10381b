package standin.web;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Replacement of the vendor's account server (host code, not app code) for the host name
 * server.example: the endpoints that library.ourams.OuramsCommonRequest calls, each answered in
 * the form its data class reads. It is a licence server and always refuses: no device has a hifi
 * account (no password), none is activated or can be activated, no order is signed for payment,
 * no device is logged in, and no renewal status is taken, since it knows of no paid order. From
 * its data file (stubs/account/server.json) it answers the after-sales phone numbers and the
 * renewal records of the asking device, paged. A request without apikey and signature is refused.
 */
public class AccountServer implements HttpHandler {
	private final JsonObject mData;

	public AccountServer(File data) throws IOException {
		try (Reader in = Files.newBufferedReader(data.toPath(), StandardCharsets.UTF_8)) {
			mData = JsonParser.parseReader(in).getAsJsonObject();
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = HifiServer.form(exchange.getRequestURI().getRawQuery());
		Map<String, String> body;
		try (InputStream in = exchange.getRequestBody()) {
			body = HifiServer.form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		System.out.println("account server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (body.isEmpty() ? "" : " " + body));
		if (query.get("apikey") == null || query.get("signature") == null) {
			HifiServer.send(exchange, 403, "application/json", HifiServer.error("apikey and signature required"));
			return;
		}
		JsonObject reply = reply(path.replaceFirst(".*/", ""), query.get("apikey"), query);
		HifiServer.send(exchange, reply == null ? 404 : 200, "application/json;charset=UTF-8",
				reply == null ? HifiServer.error("not found: " + path) : reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject reply(String endpoint, String device, Map<String, String> query) {
		JsonObject reply = new JsonObject();
		switch (endpoint) {
			case "account.php":
			case "activate.php":
				reply.addProperty("result", "NonExist");
				return reply;
			case "getActivateStatus.php":
				reply.addProperty("result", "ok");
				reply.addProperty("status", 0);
				return reply;
			case "sign_url.php":
				reply.addProperty("result", "refused");
				return reply;
			case "login.php":
			case "heartBeat.php":
				reply.addProperty("result", "NotLogin");
				return reply;
			case "setRenewStatus.php":
				reply.addProperty("result", "NoOrder");
				return reply;
			case "getPhone.php": {
				JsonArray phones = new JsonArray();
				for (JsonElement number : mData.getAsJsonArray("phone")) {
					JsonObject phone = new JsonObject();
					phone.add("phoneNo", number);
					phones.add(phone);
				}
				reply.add("phone", phones);
				return reply;
			}
			case "getRenewRecord.php": {
				JsonArray records = new JsonArray();
				int total = 0;
				int start = query.get("startItem") == null ? 0 : Integer.parseInt(query.get("startItem"));
				int max = query.get("maxItem") == null ? Integer.MAX_VALUE : Integer.parseInt(query.get("maxItem"));
				for (JsonElement record : mData.getAsJsonArray("renewRecords")) {
					if (device.equals(record.getAsJsonObject().get("device").getAsString()) && total++ >= start
							&& records.size() < max) {
						records.add(record);
					}
				}
				reply.addProperty("total", total);
				reply.add("renewRecord", records);
				return reply;
			}
			default:
				return null;
		}
	}
}
