/*
 * A stand-in for the maker's web service that the program asks for updates and sends telemetry
 * to; the real service cannot be reached from here. It listens on loopback only.
 *
 * GET  /versioning/<channel>/<name>  the file FOLDER/versioning/<channel>/<name>: "latest" holds
 *                                    the newest hash and its name on two lines, a hash's file its
 *                                    release date ("yyyy-MM-dd HH:mm:ss Z").
 * POST anything                      the body is stored as one line of FOLDER/telemetry.jsonl.
 *
 * Start: java stubs/web/WebStandIn.java FOLDER PORT
 * Point the program at it with its settings update_server_address and telemetry_server_address,
 * both http://127.0.0.1:PORT.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class WebStandIn {
	public static void main(final String[] args) throws IOException {
		final Path folder = Path.of(args[0]).toAbsolutePath().normalize();
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
			Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			try (exchange) {
				if ("POST".equals(exchange.getRequestMethod())) {
					final String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					Files.writeString(folder.resolve("telemetry.jsonl"), body.replace('\n', ' ') + "\n",
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
					reply(exchange, 200, "");
					return;
				}
				final Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (file.startsWith(folder) && Files.isRegularFile(file)) {
					reply(exchange, 200, Files.readString(file));
				}
				else {
					reply(exchange, 404, "Not found");
				}
			}
		});
		server.start();
		System.out.println("Web service stand-in serving " + folder + " on " + server.getAddress());
	}

	private static void reply(final HttpExchange exchange, final int status, final String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, (bytes.length == 0) ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}
}
