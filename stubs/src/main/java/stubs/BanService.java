// Stand-in for the plug-in's ban web service, which can't be had here. It serves /api/checkserver.php,
// /api/checkplayer.php and /api/ban.php from a data file of API keys and verified accounts, and keeps the bans in memory.
// Run it with `java -cp stubs.jar stubs.BanService PORT stubs/banservice.properties`, and point the plug-in at it
// with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT: each request then comes with its full URL.
package stubs;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BanService implements HttpHandler {
	private static final String[] COUNTED = {"Fly", "Greif", "Hack", "Spam", "Xray"};

	private final Properties data = new Properties();
	private final List<String[]> bans = new ArrayList<>(); // player, category, reason, banner

	public static void main(String[] args) throws IOException {
		BanService service = new BanService();
		try (Reader in = new FileReader(args[1])) {
			service.data.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/api/", service);
		server.start();
		System.out.println("Ban web service stand-in listening on 127.0.0.1:" + args[0]);
	}

	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = form(exchange.getRequestURI().getRawQuery());
		fields.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String key = data.getProperty("key." + fields.get("api"));
		String answer;
		switch (exchange.getRequestURI().getPath()) {
		case "/api/checkserver.php":
			answer = key == null ? "KEY_INVAILD" : key.equals("active") ? "PROTECTION_ACTIVE" : "SERVER_DISABLED";
			break;
		case "/api/checkplayer.php":
			answer = key == null ? "KEY_INVAILD" : counts(fields.get("player"));
			break;
		case "/api/ban.php":
			answer = ban(key, fields);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String ban(String key, Map<String, String> fields) {
		if (key == null) {
			return "KEY_INVAILD";
		}
		if (!key.equals("active")) {
			return "SERVER_DISABLED";
		}
		if (!Arrays.asList(data.getProperty("accounts", "").split("\\s*,\\s*")).contains(fields.get("banner"))) {
			return "NOACCOUNT";
		}
		bans.add(new String[] {fields.get("toban"), fields.get("cat"), fields.get("reason"), fields.get("banner")});
		return "SUCCESS";
	}

	private String counts(String player) {
		List<String> counts = new ArrayList<>();
		for (String category : COUNTED) {
			counts.add(String.valueOf(bans.stream().filter(ban -> ban[0].equalsIgnoreCase(player) && ban[1].equals(category)).count()));
		}
		return String.join(",", counts);
	}

	private static Map<String, String> form(String text) {
		Map<String, String> fields = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				String[] parts = pair.split("=", 2);
				fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return fields;
	}
}
