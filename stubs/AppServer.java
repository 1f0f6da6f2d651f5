// A stand-in for the app's server, which can't be had here: a small HTTP server that answers the
// app's requests from the files in a data folder (stubs/data by default), on 127.0.0.1 port 80.
// stubs/hosts maps the app's server names to this machine. Run: java stubs/AppServer.java [folder]
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Stream;

public class AppServer {

	public static void main(String[] args) throws IOException {
		Path data = Paths.get(args.length > 0 ? args[0] : "stubs/data");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/av/", exchange -> answer(exchange, data));
		server.start();
		System.out.println("listening on 127.0.0.1:80, serving " + data);
	}

	private static void answer(HttpExchange exchange, Path data) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/av/".length());
		System.out.println(exchange.getRequestMethod() + " /av/" + name);
		String id = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getOrDefault("id", "");
		byte[] body;
		switch (name) {
		case "android_list.php":
			body = read(data.resolve("list.json"));
			break;
		case "android_images.php":
			body = pictures(data.resolve(id), "http://" + exchange.getRequestHeaders().getFirst("Host") + "/av/" + id + "/");
			break;
		case "android_text.php":
			body = read(data.resolve(id).resolve(id + ".json"));
			break;
		default:
			Path file = data.resolve(name);
			body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	/** The file's bytes, or an empty answer where there is no such file. */
	private static byte[] read(Path file) throws IOException {
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
	}

	/** The folder's pictures, its face left out, as a JSON array of {"PicUrl": url}. */
	private static byte[] pictures(Path folder, String url) throws IOException {
		if (!Files.isDirectory(folder)) {
			return new byte[0];
		}
		StringJoiner json = new StringJoiner(",", "[", "]");
		try (Stream<Path> files = Files.list(folder)) {
			files.map(file -> file.getFileName().toString()).sorted()
					.filter(file -> file.matches(".*\\.(png|jpg)") && !file.contains("face"))
					.forEach(file -> json.add("{\"PicUrl\":\"" + url + file + "\"}"));
		}
		return json.toString().getBytes(UTF_8);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] field = pair.split("=", 2);
			if (field.length == 2) {
				fields.put(URLDecoder.decode(field[0], UTF_8), URLDecoder.decode(field[1], UTF_8));
			}
		}
		return fields;
	}
}
