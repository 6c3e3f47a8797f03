// Stand-in for the game's ranking server, which can't be had here: a small HTTP server on
// 127.0.0.1 that takes the form RankingThread posts (sid, name, score), keeps the entries with a
// name and a score above zero in memory, and answers every submit with its ten best, best first,
// one RankEntry.serialize() line each. Started by the tests and the start.
package server;

import com.ralvevo.touch_me_pucca.classic.RankEntry;
import com.ralvevo.touch_me_pucca.classic.RankingStore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RankingServer implements HttpHandler {

	private final HttpServer server;
	private final List<RankEntry> entries = new ArrayList<RankEntry>();
	/** Every submit's form fields, in the order received. */
	private final List<Map<String, String>> received = new ArrayList<Map<String, String>>();

	/** Starts on an ephemeral port of 127.0.0.1. */
	public RankingServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/ranking";
	}

	/** A copy of the forms received so far. */
	public synchronized List<Map<String, String>> received() {
		return new ArrayList<Map<String, String>>(received);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		InputStream input = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		int read;
		while ((read = input.read(chunk)) != -1) {
			body.write(chunk, 0, read);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}

		StringBuilder reply = new StringBuilder();
		synchronized (this) {
			received.add(form);
			RankEntry entry = new RankEntry();
			// The separator is stripped, as the local store does, so every reply line parses back.
			entry.name = form.containsKey("name") ? form.get("name").replace("\t", "") : "";
			try {
				entry.score = Integer.parseInt(form.get("score"));
			} catch (NumberFormatException e) {
				entry.score = 0;
			}
			entry.timestamp = RankingStore.currentTimeSeconds();
			if ((entry.name.length() > 0) && (entry.score > 0)) {
				entries.add(entry);
				// RankEntry sorts best first; the sort is stable, so the older of equal scores leads.
				Collections.sort(entries);
			}
			for (int i = 0; (i < entries.size()) && (i < 10); i++) {
				reply.append(entries.get(i).serialize()).append('\n');
			}
		}

		byte[] bytes = reply.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream output = exchange.getResponseBody();
		output.write(bytes);
		output.close();
	}
}
