package hiscore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the properties server that PropertiesRequest asks: on a loopback port it takes
 * POST /hiscore/getprops.php, checks the digest as HiscoreRequest.signature makes it and answers
 * the properties file kept for the game in its folder.
 */
public class PropertiesServer {
	private final HttpServer server;
	private final File folder;

	private PropertiesServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/hiscore/getprops.php", this::handle);
		server.start();
	}

	/** Starts a server for the properties files in folder, on a free loopback port. */
	public static PropertiesServer start(File folder) throws IOException {
		return new PropertiesServer(folder);
	}

	/** The URL that PropertiesRequest resolves its path against. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		int digestAt = query == null ? -1 : query.indexOf("&digest=");
		if (!exchange.getRequestMethod().equals("POST") || digestAt < 0) {
			answer(exchange, 400, new byte[0]);
			return;
		}
		String signed = query.substring(0, digestAt);
		String digest = query.substring(digestAt + "&digest=".length());
		String game = null;
		for (String pair : signed.split("&")) {
			if (pair.startsWith("game=")) {
				game = pair.substring("game=".length());
			}
		}
		File file = new File(folder, game + ".properties");
		try {
			if (!HiscoreRequest.signature(signed).equals(digest)) {
				answer(exchange, 403, new byte[0]);
			} else if (!file.isFile()) {
				answer(exchange, 404, new byte[0]);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "text/plain");
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			}
		} catch (Exception e) {
			answer(exchange, 500, new byte[0]);
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
