/*
 * Stand-in for the weather app's two outside network services (not reachable here), one local server
 * for both; answers are computed from the request and the data file cities.csv beside this class
 * (read relative to the project folder, the tests' working directory). The JVM resolves both host
 * names to 127.0.0.1 (hosts file in surefire's argLine) and trusts the HTTPS certificate made by the
 * build (truststore in argLine).
 *
 * 1. City lookup, http://api.city-lookup.example/v1/city/find?query=Par&lang=de-DE (port 80):
 *    the cities whose name starts with the query (case-insensitive), country named in `lang`:
 *      [{"name": "Paris", "country": "Frankreich", "lat": 48.8566, "lng": 2.3522}]
 *
 * 2. Forecast, https://api.forecast-service.example/v2/weather/conditions?lat=..&lng=..&locale=en_US&current=true
 *    (port 443), temperatures in °F and °C, times in epoch ms:
 *      {"time": 1797033600000,
 *       "location": {"name": "Paris", "country": "France", "countryCode": "FR"},
 *       "current": {"tempF": 44.6, "tempC": 7.0, "feelF": 41.0, "feelC": 5.0, "humidity": 81,
 *                   "icon": "rain", "description": "rain"},
 *       "daily": [{"day": "SAT", "time": .., "tempMinF": .., "tempMaxF": .., "tempMinC": .., "tempMaxC": ..,
 *                  "icon": "cloudy"}, ... 7 days from the local date],
 *       "hourly": [{"time": .., "tempF": .., "tempC": .., "icon": ".."}, ... 24 hours from the local hour]}
 *    location: the nearest city of the data file, country named in `locale`. icon and description are
 *    one of clear, partly_cloudy, cloudy, rain, snow, storm, fog. Local time is UTC + lng / 15 hours.
 *    A day's mean temperature comes from the latitude, the season (day of year, hemisphere) and a
 *    hash of place and date; its condition from that hash (rain and storm become snow at or below
 *    0 °C). Malformed requests get 400.
 */
package com.welrovik.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WeatherStandInServer {
    /** PKCS12 keystore with the certificate for api.forecast-service.example (made by the build). */
    public static final String KEYSTORE = System.getProperty("standin.keystore", "target/standin/forecast.p12");
    private static final File DATA = new File("stubs/com/welrovik/standin/cities.csv");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String[] CONDITIONS = {"clear", "partly_cloudy", "cloudy", "rain", "storm", "fog"};

    private static HttpServer http;
    private static HttpsServer https;
    private static List<City> cities;

    private WeatherStandInServer() {
    }

    public static synchronized void start() throws Exception {
        if (http != null) return;
        cities = readCities();
        HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        lookup.createContext("/v1/city/find", handler(WeatherStandInServer::findCities));
        HttpsServer forecast = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        forecast.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        forecast.createContext("/v2/weather/conditions", handler(WeatherStandInServer::forecast));
        lookup.start();
        forecast.start();
        http = lookup;
        https = forecast;
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        https.stop(0);
        http = null;
        https = null;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        // Conscrypt (test classpath, installed first by Robolectric): a server on the JDK's own TLS
        // provider resets connections there.
        Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
        SSLContext context = SSLContext.getInstance("TLS", conscrypt);
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static List<City> readCities() throws Exception {
        List<City> result = new ArrayList<>();
        for (String line : Files.readAllLines(DATA.toPath(), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            result.add(new City(f[0], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3])));
        }
        return result;
    }

    private interface Answer {
        Object answer(Map<String, String> query) throws Exception;
    }

    private static HttpHandler handler(Answer answer) {
        return exchange -> {
            int status = 200;
            String body;
            try {
                body = answer.answer(query(exchange)).toString();
            } catch (Exception e) {
                status = 400;
                body = "{\"error\": " + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        };
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return result;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) throw new IllegalArgumentException("missing parameter " + name);
        return value;
    }

    private static Locale locale(String tag) {
        return tag == null ? Locale.ENGLISH : Locale.forLanguageTag(tag.replace('_', '-'));
    }

    private static JSONArray findCities(Map<String, String> query) throws Exception {
        String prefix = required(query, "query").trim().toLowerCase(Locale.ROOT);
        Locale lang = locale(query.get("lang"));
        JSONArray result = new JSONArray();
        for (City city : cities) {
            if (!prefix.isEmpty() && city.name.toLowerCase(Locale.ROOT).startsWith(prefix)) {
                result.put(new JSONObject()
                        .put("name", city.name)
                        .put("country", new Locale("", city.countryCode).getDisplayCountry(lang))
                        .put("lat", city.lat)
                        .put("lng", city.lng));
            }
        }
        return result;
    }

    private static JSONObject forecast(Map<String, String> query) throws Exception {
        double lat = Double.parseDouble(required(query, "lat"));
        double lng = Double.parseDouble(required(query, "lng"));
        Locale locale = locale(query.get("locale"));
        // Instant, not System.currentTimeMillis(): Robolectric replaces the latter with its own clock.
        long now = Instant.now().toEpochMilli();
        long offset = Math.round(lng / 15 * 3600000);
        LocalDateTime local = LocalDateTime.ofEpochSecond((now + offset) / 1000, 0, ZoneOffset.UTC);
        String place = String.format(Locale.US, "%.2f,%.2f", lat, lng);

        City nearest = cities.get(0);
        for (City city : cities) {
            if (distance(city, lat, lng) < distance(nearest, lat, lng)) nearest = city;
        }

        JSONArray daily = new JSONArray();
        for (int d = 0; d < 7; d++) {
            Day day = new Day(place, lat, local.toLocalDate().plusDays(d));
            daily.put(new JSONObject()
                    .put("day", day.date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toUpperCase(Locale.ENGLISH))
                    .put("time", day.date.atTime(12, 0).toEpochSecond(ZoneOffset.UTC) * 1000 - offset)
                    .put("tempMinF", f(day.mean - day.spread)).put("tempMaxF", f(day.mean + day.spread))
                    .put("tempMinC", round(day.mean - day.spread)).put("tempMaxC", round(day.mean + day.spread))
                    .put("icon", day.condition));
        }

        JSONArray hourly = new JSONArray();
        LocalDateTime hour = local.withMinute(0).withSecond(0);
        for (int h = 0; h < 24; h++, hour = hour.plusHours(1)) {
            Day day = new Day(place, lat, hour.toLocalDate());
            double temp = day.at(hour.getHour());
            hourly.put(new JSONObject()
                    .put("time", hour.toEpochSecond(ZoneOffset.UTC) * 1000 - offset)
                    .put("tempF", f(temp)).put("tempC", round(temp))
                    .put("icon", day.condition));
        }

        Day today = new Day(place, lat, local.toLocalDate());
        double temp = today.at(local.getHour() + local.getMinute() / 60.0);
        int humidity = Math.min(100, 45 + today.hash % 35 + (today.wet ? 15 : 0));
        double feel = temp < 10 ? temp - (today.hash % 40) / 10.0 : temp > 24 ? temp + (humidity - 40) / 10.0 : temp;
        return new JSONObject()
                .put("time", now)
                .put("location", new JSONObject()
                        .put("name", nearest.name)
                        .put("country", new Locale("", nearest.countryCode).getDisplayCountry(locale))
                        .put("countryCode", nearest.countryCode))
                .put("current", new JSONObject()
                        .put("tempF", f(temp)).put("tempC", round(temp))
                        .put("feelF", f(feel)).put("feelC", round(feel))
                        .put("humidity", humidity)
                        .put("icon", today.condition)
                        .put("description", today.condition))
                .put("daily", daily)
                .put("hourly", hourly);
    }

    private static double distance(City city, double lat, double lng) {
        double dLng = (city.lng - lng) * Math.cos(Math.toRadians(lat));
        return (city.lat - lat) * (city.lat - lat) + dLng * dLng;
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    private static double f(double celsius) {
        return round(celsius * 9 / 5 + 32);
    }

    /** One day at one place: mean temperature, half the day's range, condition. */
    private static final class Day {
        final LocalDate date;
        final int hash;
        final double mean;
        final double spread;
        final String condition;
        final boolean wet;

        Day(String place, double lat, LocalDate date) {
            this.date = date;
            int h = (place + "|" + date).hashCode();
            h = (h ^ (h >>> 16)) * 0x45d9f3b;
            hash = Math.floorMod(h ^ (h >>> 16), 1000003);
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25) * (lat >= 0 ? 1 : -1);
            mean = 29 - 0.36 * Math.abs(lat) + 0.15 * Math.abs(lat) * season + (hash % 7 - 3);
            spread = 3 + hash % 4;
            String c = CONDITIONS[hash % CONDITIONS.length];
            wet = c.equals("rain") || c.equals("storm");
            condition = wet && mean <= 0 ? "snow" : c;
        }

        /** Temperature at a local hour: lowest at 3, highest at 15. */
        double at(double hour) {
            return mean + spread * Math.sin(2 * Math.PI * (hour - 9) / 24);
        }
    }

    private static final class City {
        final String name;
        final String countryCode;
        final double lat;
        final double lng;

        City(String name, String countryCode, double lat, double lng) {
            this.name = name;
            this.countryCode = countryCode;
            this.lat = lat;
            this.lng = lng;
        }
    }
}
