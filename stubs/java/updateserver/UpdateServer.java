// Stand-in for the game's update and statistics server (not rebuilt here): serves the files of one folder over HTTP,
// with Content-Length, and prints the fields of each POST it receives.
// Start: java stubs/java/updateserver/UpdateServer.java <port> <folder>
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

public class UpdateServer {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), System.out::println);
		System.out.println("serving " + args[1] + " on port " + server.getAddress().getPort());
	}

	/** Starts the server on the loopback address (port 0: a free one); each POST's decoded form goes to onPost. */
	public static HttpServer start(int port, File folder, Consumer<String> onPost) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod())) {
					String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
					onPost.accept("POST " + exchange.getRequestURI().getPath() + " " + URLDecoder.decode(form, StandardCharsets.UTF_8));
					exchange.sendResponseHeaders(200, -1);
				} else {
					serve(exchange, new File(folder, exchange.getRequestURI().getPath()));
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File file) throws IOException {
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}
}
