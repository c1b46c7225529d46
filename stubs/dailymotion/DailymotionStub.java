package dailymotion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Dailymotion API, which can't be reached here: it answers GET /videos from
 * videos.tsv beside it (id, language, duration, title), honouring the request's languages,
 * search, sort=relevance, limit and fields, and serves thumb.png as every thumbnail.
 * Run from the project's root; main takes the port.
 */
public class DailymotionStub {

	static final File DIR = new File("stubs/dailymotion");

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/videos", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String host = exchange.getRequestHeaders().getFirst("Host");
				send(exchange, "application/json",
						videos(exchange.getRequestURI().getRawQuery(), "http://" + host)
								.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/thumb/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, "image/png", Files.readAllBytes(new File(DIR, "thumb.png").toPath()));
			}
		});
		server.start();
		return server;
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		// Every answer here has status 200, while the real Dailymotion API answers bad parameters
		// with an error status and an error object.
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static String videos(String rawQuery, String base) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		Set<String> searched = words(query.get("search"));
		String languages = query.get("languages");
		List<String[]> found = new ArrayList<String[]>();
		final Map<String[], Integer> score = new HashMap<String[], Integer>();
		for (String line : Files.readAllLines(new File(DIR, "videos.tsv").toPath())) {
			String[] video = line.split("\t");
			if (languages != null && !Arrays.asList(languages.split(",")).contains(video[1])) {
				continue;
			}
			Set<String> matched = words(video[3]);
			matched.retainAll(searched);
			if (query.containsKey("search") && matched.isEmpty()) {
				continue;
			}
			score.put(video, matched.size());
			found.add(video);
		}
		if ("relevance".equals(query.get("sort"))) {
			Collections.sort(found, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return score.get(b) - score.get(a);
				}
			});
		}
		// Without limit this stub returns every match, whereas the real API returns 10 per page by
		// default.
		if (query.containsKey("limit")) {
			found = found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("limit"))));
		}
		String fields = query.containsKey("fields") ? query.get("fields") : "id,title";
		// Only the list array is written; the real API also returns paging keys such as page,
		// limit, total and has_more.
		StringBuilder json = new StringBuilder("{\"list\":[");
		for (String[] video : found) {
			json.append(video == found.get(0) ? "{" : ",{");
			String separator = "";
			for (String field : fields.split(",")) {
				String value;
				if (field.equals("id")) {
					value = quote(video[0]);
				} else if (field.equals("language")) {
					value = quote(video[1]);
				} else if (field.equals("duration")) {
					value = video[2];
				} else if (field.equals("title")) {
					value = quote(video[3]);
				} else if (field.equals("thumbnail_360_url")) {
					value = quote(base + "/thumb/" + video[0] + ".png");
				} else {
					continue;
				}
				json.append(separator).append(quote(field)).append(':').append(value);
				separator = ",";
			}
			json.append('}');
		}
		return json.append("]}").toString();
	}

	static Set<String> words(String text) {
		Set<String> words = new HashSet<String>();
		if (text != null) {
			for (String word : text.toLowerCase().split("[^\\p{L}\\p{N}]+")) {
				if (!word.isEmpty()) {
					words.add(word);
				}
			}
		}
		return words;
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
