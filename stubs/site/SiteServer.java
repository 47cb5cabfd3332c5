// Stand-in for the film web site that PingDaoActivity.HTMLHEART names, which can't be reached here:
// a small HTTP server on a free loopback port that builds the channel listings, search results,
// film pages and posters from stubs/site/films.txt (id+++channel+++name+++episodes), ten films a
// page. start() points the JVM's HTTP proxy setting at it, so the app's fixed addresses reach it.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SiteServer {
	static final String HOST = "http://www.kanxi123.com";
	static final Path DIR = Path.of("stubs", "site");
	static final int PAGE_SIZE = 10;
	HttpServer server;
	List<String[]> films = new ArrayList<String[]>();

	public static SiteServer start() throws IOException {
		SiteServer site = new SiteServer();
		for (String line : Files.readAllLines(DIR.resolve("films.txt"))) {
			site.films.add(line.split("\\+\\+\\+"));
		}
		site.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.server.createContext("/", site::handle);
		site.server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.server.getAddress().getPort()));
		return site;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String[] parts = path.split("/");
		if (path.startsWith("/poster/")) {
			reply(ex, 200, "image/jpeg", Files.readAllBytes(DIR.resolve("poster.jpg")));
		} else if (path.startsWith("/movie/")) {
			String[] film = find(parts[2].replace(".html", ""));
			if (film == null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			StringBuilder html = new StringBuilder("<h1>" + film[2] + "</h1><img src=\"" + poster(film) + "\">");
			for (int i = 1; i <= Integer.parseInt(film[3]); i++) {
				html.append("<a href=\"qvod://kanxi/" + film[0] + "/" + i + ".rmvb\">第" + i + "集</a>");
			}
			page(ex, html);
		} else if (path.equals("/search.asp")) {
			String keyword = "";
			int page = 1;
			for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals("keyword")) {
					keyword = URLDecoder.decode(kv[1], "GB2312");
				} else if (kv[0].equals("page")) {
					page = Integer.parseInt(kv[1]);
				}
			}
			List<String[]> found = new ArrayList<String[]>();
			for (String[] film : films) {
				if (film[2].contains(keyword)) {
					found.add(film);
				}
			}
			if (found.isEmpty()) {
				page(ex, new StringBuilder("<p>没有找到</p>"));
				return;
			}
			page(ex, listing(found, page, "k_sou-3", "k_sou-4", "k_sou-4c-a", "k_sou-5",
					"/search.asp?" + ex.getRequestURI().getRawQuery().replaceAll("&page=\\d+", "") + "&page=" + (page + 1)));
		} else {
			List<String[]> found = new ArrayList<String[]>();
			for (String[] film : films) {
				if (parts.length > 1 && film[1].equals(parts[1])) {
					found.add(film);
				}
			}
			if (found.isEmpty()) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			int page = parts.length > 2 ? Integer.parseInt(parts[2]) : 1;
			page(ex, listing(found, page, "k_list-1a", "k_list-lb", "k_list-lb-2-a", "k_pape",
					"/" + parts[1] + "/" + (page + 1) + "/"));
		}
	}

	StringBuilder listing(List<String[]> found, int page, String box, String item, String title, String pager, String next) {
		StringBuilder html = new StringBuilder("<div class=\"" + box + "\">");
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, found.size()); i++) {
			String[] film = found.get(i);
			html.append("<div class=\"" + item + "\"><img src=\"" + poster(film) + "\"><div id=\"" + title
					+ "\"><a href=\"/movie/" + film[0] + ".html\">" + film[2] + "</a></div></div>");
		}
		html.append("</div><div class=\"" + pager + "\">");
		if (page * PAGE_SIZE < found.size()) {
			html.append("<a href=\"" + next + "\">下一页</a>");
		}
		return html.append("</div>");
	}

	String[] find(String id) {
		for (String[] film : films) {
			if (film[0].equals(id)) {
				return film;
			}
		}
		return null;
	}

	static String poster(String[] film) {
		return HOST + "/poster/" + film[0] + ".jpg";
	}

	static void page(HttpExchange ex, StringBuilder body) throws IOException {
		String html = "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
		reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
