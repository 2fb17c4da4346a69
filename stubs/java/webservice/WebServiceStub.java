/*
 * Stand-in for the comic web service that R.string.server_backend_link points at (the real backend
 * cannot be had here). A small HTTP server on localhost:18089/comic/ that answers every route of
 * WebServiceConfig with the JSON that ParserUtility reads, working on the data file
 * stubs/backend/data.txt, and serves the covers and chapter files under stubs/backend/files/.
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class WebServiceStub implements HttpHandler {

	public static final int PORT = 18089;
	public static final String CONTEXT = "/comic/";
	private static final int PAGE_SIZE = 4;
	private static final String JSON = "application/json; charset=utf-8";

	private static HttpServer server;
	private static final String base = "http://localhost:" + PORT + CONTEXT;
	private static final File dir = new File("stubs/backend").getAbsoluteFile();

	// Rows of the data file split on tabs; field positions as its header comment names them.
	private static final List<String[]> categories = new ArrayList<String[]>();
	private static final List<String[]> books = new ArrayList<String[]>();
	private static final List<String[]> chapters = new ArrayList<String[]>();
	private static final List<String[]> quotes = new ArrayList<String[]>();
	private static final Map<String, Integer> views = new HashMap<String, Integer>();
	// id, chapterId, bookId, name, content, datetime, status
	private static final List<String[]> comments = new ArrayList<String[]>();

	/**
	 * Starts the server once and returns its port. A port already bound (the stand-in started by
	 * another class loader of this JVM, or by a manual run) counts as running.
	 */
	public static synchronized int start() {
		if (server != null) {
			return PORT;
		}
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + dir + "/data.txt", e);
		}
		final Object[] result = new Object[1];
		// Threads inherit the daemon flag: the server's dispatcher is made by this daemon thread.
		Thread starter = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
					s.createContext(CONTEXT, new WebServiceStub());
					s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "webservice-stub");
							t.setDaemon(true);
							return t;
						}
					}));
					s.start();
					result[0] = s;
				} catch (IOException e) {
					result[0] = e;
				}
			}
		});
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (result[0] instanceof HttpServer) {
			server = (HttpServer) result[0];
		} else if (!(result[0] instanceof BindException)) {
			throw new IllegalStateException("cannot start the web service stand-in", (Throwable) result[0]);
		}
		return PORT;
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("Web service stand-in at " + base);
		Thread.sleep(Long.MAX_VALUE);
	}

	private static void load() throws IOException {
		List<String> lines = Files.readAllLines(new File(dir, "data.txt").toPath(), StandardCharsets.UTF_8);
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f[0].equals("category")) {
				categories.add(f);
			} else if (f[0].equals("book")) {
				books.add(f);
				views.put(f[1], Integer.valueOf(f[8]));
			} else if (f[0].equals("chapter")) {
				chapters.add(f);
			} else if (f[0].equals("quote")) {
				quotes.add(f);
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String route = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			if (route.startsWith("files/")) {
				sendFile(exchange, route.substring("files/".length()));
				return;
			}
			String answer;
			synchronized (WebServiceStub.class) {
				answer = answer(route, query(exchange.getRequestURI().getRawQuery()));
			}
			if (answer == null) {
				send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static String answer(String route, Map<String, String> q) {
		List<String> items = new ArrayList<String>();
		List<String[]> list;
		String key;
		switch (route) {
		case "book":
			return page(bookItems(books), q);
		case "book_new_update":
			list = new ArrayList<String[]>(books);
			Collections.sort(list, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return b[7].compareTo(a[7]);
				}
			});
			return page(bookItems(list), q);
		case "top_view":
			list = new ArrayList<String[]>(books);
			Collections.sort(list, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return views.get(b[1]) - views.get(a[1]);
				}
			});
			return page(bookItems(list), q);
		case "last_chapter_by_book":
			list = new ArrayList<String[]>();
			for (String[] b : books) {
				if (latestChapter(b[1]) != null) {
					list.add(b);
				}
			}
			Collections.sort(list, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return latestChapter(b[1])[7].compareTo(latestChapter(a[1])[7]);
				}
			});
			return page(bookItems(list), q);
		case "view_book":
			key = q.get("id");
			if (!views.containsKey(key)) {
				return error("Unknown book " + key);
			}
			views.put(key, views.get(key) + 1);
			return "{\"status\":\"SUCCESS\",\"message\":" + str("Book " + key + " viewed " + views.get(key) + " times") + "}";
		case "category":
			for (String[] c : categories) {
				items.add(obj("id", num(c[1]), "title", c[2], "order", num(c[3]), "status", num(c[4])));
			}
			return page(items, q);
		case "book_by_category":
			list = new ArrayList<String[]>();
			for (String[] b : books) {
				if (b[6].equals(q.get("categoryId"))) {
					list.add(b);
				}
			}
			return page(bookItems(list), q);
		case "addcomment":
			if (empty(q.get("name")) || empty(q.get("content")) || toInt(q.get("chapterId"), -1) < 0) {
				return error("name, content and chapterId are needed");
			}
			String[] comment = { String.valueOf(comments.size() + 1), String.valueOf(toInt(q.get("chapterId"), -1)),
					String.valueOf(toInt(q.get("bookId"), 0)), q.get("name"), q.get("content"),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					String.valueOf(toInt(q.get("status"), 1)) };
			comments.add(comment);
			items.add(commentJson(comment));
			return page(items, q);
		case "comment":
			for (int i = comments.size() - 1; i >= 0; i--) {
				if (comments.get(i)[1].equals(q.get("chapterId"))) {
					items.add(commentJson(comments.get(i)));
				}
			}
			return page(items, q);
		case "search_chapter":
			for (String[] c : chaptersOf(q.get("bookId"))) {
				items.add(obj("id", c[1], "bookId", c[2], "title", c[3], "offlineview", num(c[5]), "bookMarkIndex", "0,0",
						"type", num(c[4]), "attachment", fileUrl(c[6])));
			}
			return page(items, q);
		case "searchbook":
			key = lower(q.get("searchKey"));
			for (String[] b : books) {
				if (lower(b[2]).contains(key) || lower(b[3]).contains(key)) {
					items.add(bookJson(b));
				}
			}
			return page(items, q);
		case "search_quote":
			list = new ArrayList<String[]>();
			for (String[] quote : quotes) {
				if (quote[2].equals(q.get("chapterId"))) {
					list.add(quote);
				}
			}
			Collections.sort(list, new Comparator<String[]>() {
				@Override
				public int compare(String[] a, String[] b) {
					return Integer.compare(Integer.parseInt(a[3]), Integer.parseInt(b[3]));
				}
			});
			for (String[] quote : list) {
				items.add(obj("id", quote[1], "quoteIndex", quote[3], "content", quote[5], "chapterId", quote[2],
						"image", fileUrl(quote[4])));
			}
			return page(items, q);
		case "feedback":
			if (empty(q.get("name")) || empty(q.get("email")) || empty(q.get("subject")) || empty(q.get("content"))) {
				return error("name, email, subject and content are needed");
			}
			return "{\"status\":\"SUCCESS\",\"message\":\"Thank you for your feedback\"}";
		default:
			return null;
		}
	}

	/** page <= 0 (or none) gives every item, page n >= 1 the n-th slice of PAGE_SIZE. */
	private static String page(List<String> items, Map<String, String> q) {
		int page = toInt(q.get("page"), 0);
		int all = (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		if (page >= 1) {
			items = items.subList(Math.min((page - 1) * PAGE_SIZE, items.size()),
					Math.min(page * PAGE_SIZE, items.size()));
		}
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) {
				data.append(',');
			}
			data.append(items.get(i));
		}
		return "{\"status\":\"SUCCESS\",\"allpage\":" + all + ",\"data\":[" + data + "]}";
	}

	private static String error(String message) {
		return "{\"status\":\"ERROR\",\"message\":" + str(message) + "}";
	}

	private static List<String> bookItems(List<String[]> list) {
		List<String> items = new ArrayList<String>();
		for (String[] b : list) {
			items.add(bookJson(b));
		}
		return items;
	}

	/** Every book answer carries its latest chapter under "last chapter", as parseListNewBooks reads. */
	private static String bookJson(String[] b) {
		List<String[]> own = chaptersOf(b[1]);
		String[] c = latestChapter(b[1]);
		Object[] last = c == null
				? new Object[] { "chapter_id", 0, "bookId", num(b[1]), "title_chapter", "", "bookMarkIndex", 0,
						"attachment", "", "type_chapter", 0, "time", "", "chapterIndex", 0 }
				: new Object[] { "chapter_id", num(c[1]), "bookId", num(c[2]), "title_chapter", c[3], "bookMarkIndex", 0,
						"attachment", fileUrl(c[6]), "type_chapter", num(c[4]), "time", c[7], "chapterIndex",
						own.indexOf(c) };
		return obj("id", b[1], "title", b[2], "author", b[3], "publisher", b[4], "image", fileUrl(b[5]),
				"description", b[9], "views", views.get(b[1]), "last chapter", last);
	}

	private static String commentJson(String[] c) {
		return obj("id", num(c[0]), "chapterId", num(c[1]), "bookId", num(c[2]), "name", c[3], "content", c[4],
				"datetime", c[5], "status", num(c[6]));
	}

	/** A book's chapters in id order, the order the chapter list shows them. */
	private static List<String[]> chaptersOf(String bookId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] c : chapters) {
			if (c[2].equals(bookId)) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<String[]>() {
			@Override
			public int compare(String[] a, String[] b) {
				return Integer.compare(Integer.parseInt(a[1]), Integer.parseInt(b[1]));
			}
		});
		return list;
	}

	private static String[] latestChapter(String bookId) {
		String[] latest = null;
		for (String[] c : chaptersOf(bookId)) {
			if (latest == null || c[7].compareTo(latest[7]) >= 0) {
				latest = c;
			}
		}
		return latest;
	}

	private static String fileUrl(String name) {
		return name.isEmpty() ? "" : base + "files/" + name;
	}

	private static void sendFile(HttpExchange exchange, String name) throws IOException {
		File file = new File(dir, "files/" + name);
		if (name.contains("/") || name.startsWith(".") || !file.isFile()) {
			send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".pdf") ? "application/pdf"
				: name.endsWith(".epub") ? "application/epub+zip"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				try {
					map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return map;
	}

	/** A JSON object from key, value pairs: Integer values as numbers, Object[] as nested objects. */
	private static String obj(Object... kv) {
		StringBuilder s = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0) {
				s.append(',');
			}
			s.append(str((String) kv[i])).append(':');
			Object v = kv[i + 1];
			s.append(v instanceof Integer ? v.toString() : v instanceof Object[] ? obj((Object[]) v) : str((String) v));
		}
		return s.append('}').toString();
	}

	private static String str(String text) {
		StringBuilder s = new StringBuilder("\"");
		for (char ch : text.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				s.append('\\').append(ch);
			} else if (ch == '\n') {
				s.append("\\n");
			} else if (ch < 0x20) {
				s.append(String.format("\\u%04x", (int) ch));
			} else {
				s.append(ch);
			}
		}
		return s.append('"').toString();
	}

	private static Integer num(String text) {
		return Integer.valueOf(text);
	}

	private static int toInt(String text, int fallback) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String lower(String text) {
		return text == null ? "" : text.toLowerCase();
	}
}
