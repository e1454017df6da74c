/*
 * Stand-in for the image-search server that GoogleImageSearchParser.loadImg asks, which can't be
 * reached here: a small HTTP server on 127.0.0.1, built on the JDK's com.sun.net.httpserver.
 * /images answers the query it gets (q, start, and imgtype/imgsz on random requests) with four
 * results from start on, in the shape that loadImg parses; /pic serves each result's picture, a
 * small image coloured from the query and the start number, and /page its source page. An empty
 * query gets status 400. Point Config.SEARCH_URL at http://127.0.0.1:PORT/images?ijn&hl=en&q=
 */
package imagesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Construction binds the loopback address and starts serving at once; with port 0 the system picks
 * a free port, which getPort then reports. Each handler decodes the raw query into a map through
 * query(), where pairs without a key or an "=" are dropped and a missing start counts as 0. Every
 * reply goes through send, which sets the headers before writing and closing the body.
 */
public class ImageSearchServer {
	private final HttpServer server;

	public ImageSearchServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/images", this::images);
		server.createContext("/pic", this::picture);
		server.createContext("/page", this::page);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1)));
			}
		}
		return query;
	}

	private static int start(Map<String, String> query) {
		String start = query.get("start");
		return start == null ? 0 : Integer.parseInt(start);
	}

	private void images(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String keyword = query.get("q");
		if (keyword == null || keyword.trim().isEmpty()) {
			send(exchange, 400, "text/plain", "no query".getBytes("UTF-8"));
			return;
		}
		String here = "http:\\/\\/127.0.0.1:" + getPort() + "\\/";
		String q = URLEncoder.encode(keyword);
		String shown = keyword.replaceAll("[\\[\\],\"\\\\]", " ");
		String type = query.get("imgtype") == null ? "" : " \\x26middot; " + query.get("imgtype") + " " + query.get("imgsz");
		StringBuilder answer = new StringBuilder("[");
		for (int n = start(query); n < start(query) + 4; n++) {
			answer.append(n == start(query) ? "[" : ",[")
				.append("\"\\/imgres?imgurl=").append(here).append("pic?q=").append(q).append("&start=").append(n)
				.append("\\u0026imgrefurl=").append(here).append("page?q=").append(q).append("\\u0026start=").append(n)
				.append("\\u0026usg=__").append(n).append("\",\"").append(n).append("\",\"120\",\"90\",\"png\",\"127.0.0.1\",")
				.append("\"\\u003Cb\\u003E").append(shown).append("\\u003C\\/b\\u003E result ").append(n).append(type).append("\",\"").append(n).append("\"]");
		}
		send(exchange, 200, "text/html; charset=UTF-8", answer.append("]").toString().getBytes("UTF-8"));
	}

	private void picture(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
		int colour = (query.get("q") + start(query)).hashCode() & 0xFFFFFF;
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 90; y++) {
				image.setRGB(x, y, colour);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private void page(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String keyword = String.valueOf(query.get("q")).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		String html = "<html><head><title>" + keyword + "</title></head><body><h1>" + keyword
				+ "</h1><p>Source page of result " + start(query) + "</p></body></html>";
		send(exchange, 200, "text/html; charset=UTF-8", html.getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		ImageSearchServer server = new ImageSearchServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("http://127.0.0.1:" + server.getPort() + "/images?ijn&hl=en&q=");
	}
}
