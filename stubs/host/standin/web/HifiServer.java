package standin.web;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.device.SampleMusic;

/**
 * Replacement of the hifi music service (host code, not app code) for the host name
 * if2.hifiok.com: answers the content endpoints that solo.hifi.HifiCommonRequest calls from a
 * catalogue data file (stubs/hifi/catalogue.json: menus, artist groups, artists, albums, packs,
 * tracks), computing each reply from the request (ids, paging, the search key), and serves the
 * audio files its replies name (tagged sample MP3s made as the device stand-in makes its samples)
 * and their covers (one solid colour each). It holds no secret and checks none, but refuses a
 * request without apikey and signature, as the service does. Its account and order endpoints
 * answer as a billing stand-in: an account number, never in service, nothing paid, no ticket valid.
 */
public class HifiServer implements HttpHandler {
	public static final String HOST = "http://if2.hifiok.com";
	private static final String API = "/interface2/ws/";

	private final JsonObject mCatalogue;
	private final Map<Long, JsonObject> mArtists = new LinkedHashMap<>();
	private final Map<Long, JsonObject> mAlbums = new LinkedHashMap<>();
	private final Map<Long, JsonObject> mTracks = new LinkedHashMap<>();
	private final Map<Long, JsonObject> mAlbumOfTrack = new HashMap<>();
	private final File mAudio;

	public HifiServer(File catalogue) throws IOException {
		try (Reader in = Files.newBufferedReader(catalogue.toPath(), StandardCharsets.UTF_8)) {
			mCatalogue = JsonParser.parseReader(in).getAsJsonObject();
		}
		index("artists", mArtists);
		index("albums", mAlbums);
		index("tracks", mTracks);
		for (JsonObject album : mAlbums.values()) {
			for (JsonElement track : album.getAsJsonArray("tracks")) {
				mAlbumOfTrack.put(track.getAsLong(), album);
			}
		}
		mAudio = Files.createTempDirectory("hifi-audio").toFile();
		mAudio.deleteOnExit();
	}

	private void index(String name, Map<Long, JsonObject> map) {
		for (JsonElement e : mCatalogue.getAsJsonArray(name)) {
			map.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		Map<String, String> body;
		try (InputStream in = exchange.getRequestBody()) {
			body = form(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		System.out.println("hifi server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
				+ (body.isEmpty() ? "" : " " + body));
		try {
			if (path.startsWith("/img/")) {
				send(exchange, 200, "image/png", cover(path));
			} else if (query.get("apikey") == null || query.get("signature") == null) {
				send(exchange, 403, "application/json", error("apikey and signature required"));
			} else if (path.startsWith("/audio/")) {
				send(exchange, 200, "audio/mpeg", audio(id(path.replaceAll(".*/(\\d+)\\.mp3$", "$1"))));
			} else if (path.startsWith(API)) {
				Object reply = reply(path.substring(API.length()), query, body);
				send(exchange, reply == null ? 404 : 200, "application/json;charset=UTF-8",
						reply == null ? error("not found: " + path) : new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, "application/json", error("not found: " + path));
			}
		} catch (RuntimeException e) {
			send(exchange, 400, "application/json", error(String.valueOf(e)));
		}
	}

	/** the reply of one endpoint, null for an unknown endpoint or id */
	private Object reply(String endpoint, Map<String, String> q, Map<String, String> body) throws IOException {
		switch (endpoint) {
			case "tv/index":
				return firstPage();
			case "content/album/detail": {
				JsonObject album = mAlbums.get(id(q.get("id")));
				if (album == null) {
					return null;
				}
				JsonObject disk = new JsonObject();
				disk.add("musics", musics(album.getAsJsonArray("tracks")));
				JsonArray disks = new JsonArray();
				disks.add(disk);
				JsonObject reply = new JsonObject();
				reply.addProperty("introduction", album.get("intro").getAsString());
				reply.add("disks", disks);
				return reply;
			}
			case "content/music/detail":
				return mTracks.containsKey(id(q.get("id"))) ? songDetail(mTracks.get(id(q.get("id")))) : null;
			case "content/pack/detail": {
				JsonObject pack = find("packs", id(q.get("id")));
				if (pack == null) {
					return null;
				}
				JsonObject reply = new JsonObject();
				reply.add("musicListItems", musics(pack.getAsJsonArray("tracks")));
				return reply;
			}
			case "content/artist/detail": {
				JsonObject artist = mArtists.get(id(q.get("id")));
				if (artist == null) {
					return null;
				}
				JsonObject reply = artistItem(artist);
				reply.add("albums", new Gson().toJsonTree(albumItems(albumsOf(artist.get("id").getAsLong(), 3))));
				return reply;
			}
			case "content/interested": {
				// other albums of the same artist as the album asked about
				JsonObject album = mAlbums.get(id(q.get("id")));
				JsonArray reply = new JsonArray();
				for (JsonObject other : mAlbums.values()) {
					if (album != null && other != album && other.get("artist").equals(album.get("artist"))) {
						reply.add(searchItem(other, 1));
					}
				}
				return reply;
			}
			case "content/keyfrequency": {
				String key = body.containsKey("key") ? body.get("key").toLowerCase(Locale.ROOT) : "";
				JsonArray list = new JsonArray();
				for (JsonElement word : mCatalogue.getAsJsonArray("hotwords")) {
					if (word.getAsString().toLowerCase(Locale.ROOT).contains(key)) {
						JsonObject item = new JsonObject();
						item.addProperty("searchKey", word.getAsString());
						item.addProperty("chineseChar", word.getAsString());
						item.addProperty("abbreviation", word.getAsString().replaceAll("[^A-Z]", ""));
						list.add(item);
					}
				}
				JsonObject reply = new JsonObject();
				reply.add("list", list);
				return reply;
			}
			case "content/searchproduct": {
				int type = num(q, "searchtype", 5);
				String key = String.valueOf(body.get("key")).toLowerCase(Locale.ROOT);
				List<JsonObject> found = new ArrayList<>();
				for (JsonObject item : (type == 1 ? mAlbums : type == 10 ? mArtists : mTracks).values()) {
					JsonObject result = searchItem(item, type);
					if ((result.get("name").getAsString() + " " + result.get("artistname").getAsString())
							.toLowerCase(Locale.ROOT).contains(key)) {
						found.add(result);
					}
				}
				return page(found, q.get("startitem"), q.get("maxitem"), "list");
			}
			case "content/album/list": {
				List<JsonObject> albums = albumsOf(id(q.get("id")), num(q, "type", 2));
				JsonObject reply = page(albumItems(albums), q.get("startitem"), q.get("maxitems"), "album");
				reply.addProperty("num", reply.getAsJsonArray("album").size());
				return reply;
			}
			case "content/artistgroup/list": {
				JsonArray reply = new JsonArray();
				for (JsonElement group : mCatalogue.getAsJsonArray("groups")) {
					JsonObject item = new JsonObject();
					item.add("id", group.getAsJsonObject().get("id"));
					item.add("name", group.getAsJsonObject().get("name"));
					reply.add(item);
				}
				return reply;
			}
			case "content/artistgroup/detail": {
				JsonObject group = find("groups", id(q.get("id")));
				if (group == null) {
					return null;
				}
				List<JsonObject> artists = new ArrayList<>();
				for (JsonElement id : group.getAsJsonArray("artists")) {
					artists.add(artistItem(mArtists.get(id.getAsLong())));
				}
				return page(artists, q.get("startitem"), q.get("maxitems"), "list");
			}
			// the account and order endpoints: a billing stand-in, never in service and unpaid
			case "account/getUserAccountNo": {
				JsonObject reply = new JsonObject();
				reply.addProperty("accountNo", 100000L + (q.get("apikey").hashCode() & 0xffff));
				return reply;
			}
			case "order/checkSetInfo": {
				JsonObject reply = new JsonObject();
				reply.addProperty("startDate", "");
				reply.addProperty("endDate", "");
				reply.addProperty("inService", "N");
				reply.addProperty("leftCount", 0);
				return reply;
			}
			case "order/activeSet":
			case "order/renewSet":
				// nothing was paid for this account, so it is neither activated nor renewed
				return result(false);
			case "order/checkBuyPermission":
				// the plans on sale: 1, 3, 6 and 12 months
				return result(q.get("month") != null && q.get("month").matches("1|3|6|12"));
			case "order/albummusic":
			case "order/pack": {
				boolean exists = endpoint.equals("order/pack") ? find("packs", id(body.get("contentid"))) != null
						: mTracks.containsKey(id(body.get("contentid")));
				JsonObject reply = new JsonObject();
				// 10: no such product, 25: wrong order type, 40: no downloads left (not in service)
				reply.addProperty("resultcode", !exists ? 10 : !"5".equals(body.get("ordertype")) ? 25 : 40);
				return reply;
			}
			case "order/rechargeTPByMusicTicket": {
				JsonObject reply = new JsonObject();
				String ticket = body.get("musicTicketNo");
				reply.addProperty("result", 1);
				reply.addProperty("errMsg", ticket == null || ticket.isEmpty() ? "音乐券号为空" : "音乐券" + ticket + "无效");
				return reply;
			}
			default:
				return null;
		}
	}

	private JsonObject firstPage() {
		JsonArray menus = new JsonArray();
		for (JsonElement e : mCatalogue.getAsJsonArray("menus")) {
			JsonObject m = e.getAsJsonObject();
			JsonArray slider = new JsonArray();
			for (JsonElement i : m.getAsJsonArray("items")) {
				String type = i.getAsJsonArray().get(0).getAsString();
				long id = i.getAsJsonArray().get(1).getAsLong();
				JsonObject content = new JsonObject();
				content.addProperty("contentId", id);
				content.addProperty("type", type);
				JsonObject album = type.equals("track") ? mAlbumOfTrack.get(id) : mAlbums.get(id);
				JsonObject named = type.equals("track") ? mTracks.get(id) : type.equals("musiclist") ? find("packs", id)
						: type.equals("broadcast") ? find("radios", id) : album;
				content.addProperty("contentTitle", named == null ? type : named.get("name").getAsString());
				if (album != null) {
					content.addProperty("albumName", album.get("name").getAsString());
					content.addProperty("artistName", mArtists.get(album.get("artist").getAsLong()).get("name").getAsString());
					content.addProperty("imgUrl", img("album", album.get("id").getAsLong()));
				}
				if (type.equals("track")) {
					content.addProperty("price", price(named));
				}
				slider.add(content);
			}
			JsonObject menu = new JsonObject();
			menu.add("menuid", m.get("id"));
			menu.add("displayorder", m.get("order"));
			menu.add("menuname", m.get("name"));
			menu.addProperty("menutype", "slider");
			menu.add("sliderid", m.get("id"));
			menu.add("tagid", m.get("id"));
			menu.add("sliderContent", slider);
			menus.add(menu);
		}
		JsonObject page = new JsonObject();
		page.addProperty("COUNT", menus.size());
		page.add("menus", menus);
		return page;
	}

	/** the albums of an artist (type 3), or of a menu or radio (other types) */
	private List<JsonObject> albumsOf(long id, int type) {
		List<JsonObject> albums = new ArrayList<>();
		for (JsonObject album : mAlbums.values()) {
			boolean tagged = false;
			for (JsonElement tag : album.getAsJsonArray("tags")) {
				tagged |= tag.getAsLong() == id;
			}
			if (type == 3 ? album.get("artist").getAsLong() == id : tagged) {
				albums.add(album);
			}
		}
		return albums;
	}

	private List<JsonObject> albumItems(List<JsonObject> albums) {
		List<JsonObject> items = new ArrayList<>();
		for (JsonObject album : albums) {
			JsonObject item = new JsonObject();
			item.add("id", album.get("id"));
			item.add("name", album.get("name"));
			item.add("cn_name", album.get("name"));
			item.addProperty("artist", artistName(album));
			item.addProperty("kwid", 0);
			item.addProperty("smallimg", img("album", album.get("id").getAsLong()));
			items.add(item);
		}
		return items;
	}

	private JsonObject artistItem(JsonObject artist) {
		JsonObject item = new JsonObject();
		item.add("id", artist.get("id"));
		item.add("name", artist.get("name"));
		item.addProperty("smallimg", img("artist", artist.get("id").getAsLong()));
		return item;
	}

	/** a search result: an album (type 1), an artist (10) or a track (5) */
	private JsonObject searchItem(JsonObject item, int type) {
		JsonObject album = type == 5 ? mAlbumOfTrack.get(item.get("id").getAsLong()) : type == 1 ? item : null;
		JsonObject result = new JsonObject();
		result.add("contentid", item.get("id"));
		result.add("name", item.get("name"));
		result.addProperty("type", type);
		result.addProperty("state", "1");
		result.addProperty("artistname", album == null ? item.get("name").getAsString() : artistName(album));
		result.addProperty("artistid", String.valueOf(album == null ? item.get("id") : album.get("artist")));
		if (album != null) {
			result.add("albumid", album.get("id"));
			result.add("albumname", album.get("name"));
		}
		result.addProperty("imgurl", img(album == null ? "artist" : "album", (album == null ? item : album).get("id").getAsLong()));
		return result;
	}

	private JsonArray musics(JsonArray trackIds) {
		JsonArray musics = new JsonArray();
		for (JsonElement id : trackIds) {
			JsonObject track = mTracks.get(id.getAsLong());
			JsonObject album = mAlbumOfTrack.get(id.getAsLong());
			JsonObject music = new JsonObject();
			music.add("id", track.get("id"));
			music.add("name", track.get("name"));
			music.addProperty("artist", artistName(album));
			music.add("albumname", album.get("name"));
			music.addProperty("albumimg", img("album", album.get("id").getAsLong()));
			music.addProperty("testurl", listenUrl(track));
			music.addProperty("totaltime", duration(track));
			music.addProperty("price", price(track));
			music.add("audioFileList", audioFiles(track));
			musics.add(music);
		}
		return musics;
	}

	private JsonObject songDetail(JsonObject track) {
		JsonObject album = mAlbumOfTrack.get(track.get("id").getAsLong());
		JsonObject detail = new JsonObject();
		detail.add("id", track.get("id"));
		detail.add("name", track.get("name"));
		detail.add("albumid", album.get("id"));
		detail.add("albumname", album.get("name"));
		detail.addProperty("albumimg", img("album", album.get("id").getAsLong()));
		detail.addProperty("smallimg", img("album", album.get("id").getAsLong()));
		detail.addProperty("artistid", album.get("artist").getAsString());
		detail.addProperty("artistname", artistName(album));
		detail.addProperty("listenurl", listenUrl(track));
		detail.addProperty("downloadUrl", listenUrl(track));
		detail.addProperty("playtimes", duration(track));
		detail.addProperty("price", price(track));
		detail.addProperty("mp3Avail", 1);
		detail.addProperty("flacAvail", 0);
		detail.add("audioFileList", audioFiles(track));
		return detail;
	}

	/** one standard-quality file: the same audio as the listen URL */
	private JsonArray audioFiles(JsonObject track) {
		JsonObject file = new JsonObject();
		file.addProperty("name", "SQ");
		file.addProperty("musicUrl", listenUrl(track));
		JsonArray files = new JsonArray();
		files.add(file);
		return files;
	}

	private static String listenUrl(JsonObject track) {
		return HOST + "/audio/" + track.get("id").getAsLong() + ".mp3";
	}

	private static String img(String kind, long id) {
		return HOST + "/img/" + kind + "/" + id + ".png";
	}

	private static String duration(JsonObject track) {
		int seconds = track.get("seconds").getAsInt();
		return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
	}

	private static float price(JsonObject track) {
		return track.has("price") ? track.get("price").getAsFloat() : 0;
	}

	private String artistName(JsonObject album) {
		return mArtists.get(album.get("artist").getAsLong()).get("name").getAsString();
	}

	private JsonObject find(String list, long id) {
		for (JsonElement e : mCatalogue.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** items start.. of the list, at most max of them, with the total */
	private static JsonObject page(List<JsonObject> items, String start, String max, String name) {
		int from = Math.min(items.size(), start == null ? 0 : Integer.parseInt(start));
		int to = max == null ? items.size() : Math.min(items.size(), from + Integer.parseInt(max));
		JsonArray list = new JsonArray();
		for (JsonObject item : items.subList(from, to)) {
			list.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("total", items.size());
		reply.add(name, list);
		return reply;
	}

	private static JsonObject result(boolean result) {
		JsonObject reply = new JsonObject();
		reply.addProperty("result", result);
		return reply;
	}

	/** the track's audio: a tagged sample MP3 of its length, made on the first request */
	private synchronized byte[] audio(long id) throws IOException {
		JsonObject track = mTracks.get(id);
		if (track == null) {
			throw new IllegalArgumentException("no track " + id);
		}
		File file = new File(mAudio, id + ".mp3");
		if (!file.isFile()) {
			JsonObject album = mAlbumOfTrack.get(id);
			try {
				SampleMusic.write(file, artistName(album), album.get("name").getAsString(),
						track.get("name").getAsString(), track.get("seconds").getAsInt());
			} catch (Exception e) {
				throw new IOException(e);
			}
			file.deleteOnExit();
		}
		return Files.readAllBytes(file.toPath());
	}

	/** a cover: an 8x8 PNG in a colour of its own, e.g. /img/album/2001.png@!150 */
	private static byte[] cover(String path) throws IOException {
		int id = path.replaceAll("@.*", "").replaceAll("\\D", "").hashCode();
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				image.setRGB(x, y, 0x404040 | (id * 0x3A5F21 & 0xBFBFBF));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static long id(String value) {
		return value == null || value.isEmpty() ? -1 : Long.parseLong(value);
	}

	private static int num(Map<String, String> q, String key, int def) {
		return q.get(key) == null ? def : Integer.parseInt(q.get(key));
	}

	static byte[] error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** a query string or form body as a map */
	static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
