/*
 * ServerStub: a stand-in for the merchandising server, for tests and the start command only (not
 * part of the app). It serves the API the app calls (see NetworkManager) on 127.0.0.1 and a free
 * port, from stubs/seed.json, and files from stubs/files under {host}__file__/.
 * In seed.json, dates "today", "today+N" and "today-N" are resolved at load time.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talmedor.swisse.merchandising.system.manager.AppManager;
import com.talmedor.swisse.merchandising.system.manager.NetworkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub {
	private static final String DEFAULT_TIME = "2024-01-01 00:00:00";
	private static final Pattern TODAY = Pattern.compile("today([+-]\\d+)?");

	private final HttpServer mServer;
	private final JSONObject mSeed;
	private final File mPhotoDir;
	private final Map<String, JSONObject> mTokens = new HashMap<>(); // token -> user
	private final Map<String, List<Map<String, String>>> mReceived = new HashMap<>();
	private final Map<String, Integer> mRequestCounts = new HashMap<>();
	private final List<File> mReceivedPhotos = new ArrayList<>();
	private boolean mDown = false;
	private int mInProgress = 0;
	private long mLastRequestTime = 0;
	private int mNextMicode = 1;

	private ServerStub() throws IOException {
		try {
			mSeed = (JSONObject) resolveDates(new JSONObject(new String(Files.readAllBytes(new File("stubs/seed.json").toPath()), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		mPhotoDir = Files.createTempDirectory("stub-photos").toFile();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
	}

	public static ServerStub start() throws IOException {
		ServerStub stub = new ServerStub();
		stub.mServer.start();
		return stub;
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	/** Stops once no request has been in progress for 300 ms (at most 5 s), so the app's last calls end normally. */
	public void stop() {
		long deadline = System.currentTimeMillis() + 5000;
		while (isBusy() && System.currentTimeMillis() < deadline) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		mServer.stop(0);
	}

	private synchronized boolean isBusy() {
		return mInProgress > 0 || System.currentTimeMillis() - mLastRequestTime < 300;
	}

	private synchronized void trackRequest(int change) {
		mInProgress += change;
		mLastRequestTime = System.currentTimeMillis();
	}

	/** Form fields of each accepted upload at api (e.g. "crp/crp_data", "photo"); the photo field holds the file name. */
	public synchronized List<Map<String, String>> received(String api) {
		return new ArrayList<>(mReceived.containsKey(api) ? mReceived.get(api) : new ArrayList<Map<String, String>>());
	}

	public synchronized List<File> receivedPhotos() {
		return new ArrayList<>(mReceivedPhotos);
	}

	/** Every request seen at api ("login", "get_update", "crp/crp_data", a file path like "__file__/osd_pdf/x.pdf"...). */
	public synchronized int requestCount(String api) {
		return mRequestCounts.containsKey(api) ? mRequestCounts.get(api) : 0;
	}

	public synchronized void setDown(boolean down) {
		mDown = down;
	}

	public synchronized void revokeTokens() {
		mTokens.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		trackRequest(1);
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> params = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			File photo = null;
			if (type != null && type.startsWith("multipart/form-data")) {
				photo = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			String[] parts = path.split("/", 3);
			String api = path.startsWith("api/") ? (parts.length == 3 ? parts[2] : parts[1]) : path;
			synchronized (this) {
				mRequestCounts.put(api, requestCount(api) + 1);
				if (mDown) {
					send(ex, 503, "Service Unavailable".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else if (path.startsWith(NetworkManager.NETWORK_FOLDER_FILE)) {
					File file = new File("stubs/files", path.substring(NetworkManager.NETWORK_FOLDER_FILE.length()));
					if (file.isFile()) send(ex, 200, Files.readAllBytes(file.toPath()), "application/pdf");
					else send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else if (api.equals("login")) {
					sendJson(ex, login(params));
				} else if (api.equals("logout")) {
					sendJson(ex, mTokens.remove(params.get("token")) != null ? ok(new JSONObject()) : refusal());
				} else if (parts.length < 3 || !mTokens.containsKey(params.get("token"))) {
					sendJson(ex, refusal());
				} else {
					sendJson(ex, clientApi(api, params, photo));
				}
			}
		} catch (Exception e) {
			send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		} finally {
			trackRequest(-1);
		}
	}

	private JSONObject clientApi(String api, Map<String, String> params, File photo) throws JSONException {
		String since = params.containsKey("last_update_time") ? params.get("last_update_time") : "";
		if (api.equals("get_update")) {
			JSONObject update = mSeed.getJSONObject("update");
			JSONObject response = new JSONObject();
			for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
				String key = keys.next();
				response.put(key, changedRows(update.getJSONArray(key), since, null));
			}
			return ok(response);
		}
		if (api.equals("item_price")) {
			return ok(new JSONObject().put("item_price", changedRows(mSeed.getJSONArray("item_price"), since, params.get("channel_code"))));
		}
		if (!mReceived.containsKey(api)) mReceived.put(api, new ArrayList<Map<String, String>>());
		mReceived.get(api).add(params);
		if (photo != null) mReceivedPhotos.add(photo);
		if (api.equals("mi_check/mi_check_data")) {
			String micode = params.get("micode");
			if (micode == null || micode.isEmpty()) micode = "MI" + (mNextMicode++);
			return ok(new JSONObject().put("mi_check_data", new JSONObject().put("micode", micode)));
		}
		return ok(new JSONObject());
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		JSONArray users = mSeed.getJSONArray("users");
		String password = decode(params.get("password"), AppManager.CLIENT_SECRET_KEY);
		for (int i = 0; i < users.length(); i++) {
			JSONObject entry = users.getJSONObject(i);
			if (entry.getString("email").equals(params.get("email")) && entry.getString("password").equals(password)) {
				String token = UUID.randomUUID().toString();
				JSONObject user = withDefaults(new JSONObject(entry.getJSONObject("user").toString())).put("access_token", token);
				mTokens.put(token, user);
				JSONArray services = new JSONArray();
				JSONArray seedServices = mSeed.getJSONArray("registered_service");
				for (int j = 0; j < seedServices.length(); j++) {
					if (seedServices.getJSONObject(j).getInt("client_id") == user.getInt("client_id"))
						services.put(withDefaults(seedServices.getJSONObject(j)));
				}
				return ok(new JSONObject().put("user", user).put("registered_service", services));
			}
		}
		return new JSONObject().put("status", 1).put("message", "Wrong email or password");
	}

	/** The inverse of BZNetwork.encodeStringWithKey: hex pairs XORed with the repeating key. */
	static String decode(String hex, String key) {
		if (hex == null) return "";
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ key.charAt(i % key.length()));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private JSONArray changedRows(JSONArray rows, String since, String channelCode) throws JSONException {
		JSONArray changed = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = withDefaults(rows.getJSONObject(i));
			if (row.getString("last_update_time").compareTo(since) > 0
					&& (channelCode == null || channelCode.equals(row.optString("channel_code"))))
				changed.put(row);
		}
		return changed;
	}

	private static JSONObject withDefaults(JSONObject row) throws JSONException {
		if (!row.has("visible")) row.put("visible", 1);
		if (!row.has("creation_time")) row.put("creation_time", DEFAULT_TIME);
		if (!row.has("last_update_time")) row.put("last_update_time", DEFAULT_TIME);
		return row;
	}

	private static JSONObject ok(JSONObject response) throws JSONException {
		return new JSONObject().put("status", 0).put("response", response);
	}

	private static JSONObject refusal() throws JSONException {
		return new JSONObject().put("status", 403).put("message", "Invalid token");
	}

	private static Object resolveDates(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				object.put(key, resolveDates(object.get(key)));
			}
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) array.put(i, resolveDates(array.get(i)));
		} else if (value instanceof String) {
			Matcher m = TODAY.matcher((String) value);
			if (m.matches()) {
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", "")));
				return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
			}
		}
		return value;
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Reads the fields of a multipart/form-data body into params; a file part is stored and returned. */
	private File parseMultipart(byte[] body, String boundary, Map<String, String> params) throws IOException {
		File file = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) continue;
			String headers = part.substring(0, split);
			byte[] content = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
			Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) continue;
			if (fileName.find()) {
				file = new File(mPhotoDir, fileName.group(1));
				Files.write(file.toPath(), content);
				params.put(name.group(1), fileName.group(1));
			} else {
				params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
