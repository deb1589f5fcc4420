/*
 * Stand-in for the pollen forecast and weather servers the app queries. Its data comes from
 * places.txt (format in that file's first line).
 *
 *   java stubs/server/PollenWeatherServer.java PORT [DATAFILE]
 *
 * Listens on 127.0.0.1:PORT (0 picks a free port; the chosen one is printed). Without DATAFILE it
 * reads stubs/server/places.txt from the working directory, or places.txt next to this source.
 *
 *   GET /pollen?plz=NNNNN   7-day pollen XML for that PLZ; an unknown PLZ gets <fehler code="1"/>
 *   GET /weather?q=Ort,de   current weather JSON (temperature in Kelvin); an unknown place gets 404
 */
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PollenWeatherServer {

	// Order of the pollen entries per day, the same as the app's plants array.
	static final String[] PLANTS = { "Hasel", "Erle", "Esche", "Birke", "Gr\u00e4ser", "Roggen", "Beifu\u00df", "Ambrosia" };
	static final int DAYS = 7;
	static final List<String> ICONS = Arrays.asList("01d", "02d", "03d", "04d", "09d", "10d", "11d", "13d", "50d");

	static class Place {
		String plz;
		String name;
		double tempCelsius;
		double windSpeed;
		String icon;
		// levels[day][plant], 0..3
		int[][] levels = new int[DAYS][PLANTS.length];
	}

	static final List<Place> places = new ArrayList<Place>();

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: java PollenWeatherServer.java PORT [DATAFILE]");
			System.exit(2);
		}
		int port = Integer.parseInt(args[0]);
		File dataFile = args.length > 1 ? new File(args[1]) : defaultDataFile();
		readPlaces(dataFile);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/pollen", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handlePollen(ex);
			}
		});
		server.createContext("/weather", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				handleWeather(ex);
			}
		});
		server.start();
		System.out.println("PollenWeatherServer: " + places.size() + " places from " + dataFile.getPath()
				+ ", listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	static File defaultDataFile() {
		File f = new File("stubs/server/places.txt");
		if (f.isFile()) return f;
		// Set by the source launcher to this file's path.
		String source = System.getProperty("jdk.launcher.sourcefile");
		if (source != null) {
			File besideSource = new File(new File(source).getAbsoluteFile().getParentFile(), "places.txt");
			if (besideSource.isFile()) return besideSource;
		}
		return f;
	}

	static void readPlaces(File file) throws IOException {
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] f = line.split(";");
			String[] days = f.length == 6 ? f[5].trim().split("\\s+") : new String[0];
			if (f.length != 6 || days.length != DAYS || !ICONS.contains(f[4].trim())) {
				throw new IOException(file + " line " + (n + 1) + ": expected PLZ;Ort;\u00b0C;m/s;icon;" + DAYS
						+ " groups of " + PLANTS.length + " levels, icon one of " + ICONS);
			}
			Place p = new Place();
			p.plz = f[0].trim();
			p.name = f[1].trim();
			p.tempCelsius = Double.parseDouble(f[2].trim());
			p.windSpeed = Double.parseDouble(f[3].trim());
			p.icon = f[4].trim();
			for (int d = 0; d < DAYS; d++) {
				if (!days[d].matches("[0-3]{" + PLANTS.length + "}")) {
					throw new IOException(file + " line " + (n + 1) + ": day " + d + " needs " + PLANTS.length + " digits 0..3");
				}
				for (int i = 0; i < PLANTS.length; i++) {
					p.levels[d][i] = days[d].charAt(i) - '0';
				}
			}
			places.add(p);
		}
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) continue;
			params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	static void handlePollen(HttpExchange ex) throws IOException {
		String plz = query(ex).get("plz");
		Place place = null;
		for (Place p : places) {
			if (p.plz.equals(plz == null ? null : plz.trim())) place = p;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<datasets>");
		if (place == null) {
			xml.append("<pollendaten><fehler code=\"1\"/></pollendaten>");
		} else {
			xml.append("<pollendaten ort=\"").append(xmlEscape(place.name)).append("\" plz=\"").append(xmlEscape(place.plz)).append("\">");
			for (int d = 0; d < DAYS; d++) {
				xml.append("\n<pollenbelastungen tag=\"").append(d).append("\">");
				for (int i = 0; i < PLANTS.length; i++) {
					xml.append("<pollen name=\"").append(PLANTS[i]).append("\" belastung=\"").append(place.levels[d][i]).append("\"/>");
				}
				xml.append("</pollenbelastungen>");
			}
			xml.append("\n</pollendaten>");
		}
		xml.append("</datasets>\n");
		log(ex, place == null ? "unknown PLZ" : place.name);
		send(ex, 200, "text/xml; charset=UTF-8", xml.toString());
	}

	static void handleWeather(HttpExchange ex) throws IOException {
		String q = query(ex).get("q");
		String name = q == null ? "" : q;
		// "Ort,de": the country suffix is ignored
		int comma = name.lastIndexOf(',');
		if (comma >= 0) name = name.substring(0, comma);
		name = name.trim();
		Place place = null;
		for (Place p : places) {
			if (p.name.equalsIgnoreCase(name)) place = p;
		}
		log(ex, place == null ? "unknown place" : place.name);
		if (place == null) {
			send(ex, 404, "application/json; charset=UTF-8", "{\"cod\":\"404\",\"message\":\"city not found\"}");
			return;
		}
		String json = "{\"weather\":[{\"icon\":\"" + place.icon + "\"}],"
				+ "\"main\":{\"temp\":" + String.format(Locale.ROOT, "%.2f", place.tempCelsius + 273.15) + "},"
				+ "\"wind\":{\"speed\":" + String.format(Locale.ROOT, "%.1f", place.windSpeed) + "},"
				+ "\"name\":\"" + jsonEscape(place.name) + "\"}";
		send(ex, 200, "application/json; charset=UTF-8", json);
	}

	static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	static void log(HttpExchange ex, String result) {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + result);
	}

	static String xmlEscape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String jsonEscape(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
