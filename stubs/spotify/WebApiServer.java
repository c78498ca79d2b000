/*
 * Imitates the Spotify Web API on a loopback server that takes a free port and starts in the
 * constructor, after the catalogue and cover are read. Tokens issued by /api/token go into a set
 * that the album endpoints check before answering.
 */
package spotify;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the Spotify Web API, which can't be reached here: a server on 127.0.0.1 that
 * serves the albums of catalogue.txt (one album a line, newest first:
 * id|artist|name|release date|track;track;...). It gives a bearer token for Basic client
 * credentials at /api/token, pages /v1/browse/new-releases by limit and offset, looks albums up
 * by id at /v1/albums?ids=, refuses those two without a token it gave, and serves cover.png as
 * every album's picture.
 */
public class WebApiServer {
    private final HttpServer server;
    private final List<String[]> catalogue = new ArrayList<>();
    /**
     * Tokens stay valid until the server stops, though the token response says they expire in 3600
     * seconds; Spotify's expire after an hour.
     */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final byte[] cover;

    public WebApiServer(Path folder) throws IOException {
        for (String line : Files.readAllLines(folder.resolve("catalogue.txt"))) {
            catalogue.add(line.split("\\|"));
        }
        cover = Files.readAllBytes(folder.resolve("cover.png"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/token", this::token);
        server.createContext("/v1/browse/new-releases", this::newReleases);
        server.createContext("/v1/albums", this::albums);
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", cover));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The preview URL of every track in the catalogue. */
    public List<String> previewUrls() {
        List<String> urls = new ArrayList<>();
        for (String[] album : catalogue) {
            for (Map<String, Object> track : tracks(album)) {
                urls.add((String) track.get("preview_url"));
            }
        }
        return urls;
    }

    private void token(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Any Basic credentials pass here; Spotify checks the client id and secret and answers 400
        // invalid_client for wrong ones.
        if (authorization == null || !authorization.startsWith("Basic ")
                || !Arrays.asList(body.split("&")).contains("grant_type=client_credentials")) {
            sendJson(exchange, 400, map("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        sendJson(exchange, 200, map("access_token", token, "token_type", "Bearer", "expires_in", 3600));
    }

    private void newReleases(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        Map<String, String> query = query(exchange);
        // Any limit is taken as given; Spotify answers 400 for a limit above 50.
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < Math.min(offset + limit, catalogue.size()); i++) {
            items.add(album(catalogue.get(i)));
        }
        sendJson(exchange, 200, map("albums",
                map("items", items, "limit", limit, "offset", offset, "total", catalogue.size())));
    }

    private void albums(HttpExchange exchange) throws IOException {
        if (!authorized(exchange)) {
            return;
        }
        List<Object> albums = new ArrayList<>();
        // Any number of ids is looked up; Spotify refuses more than 20 in one request.
        for (String id : query(exchange).getOrDefault("ids", "").split(",")) {
            Map<String, Object> found = null;
            for (String[] album : catalogue) {
                if (album[0].equals(id)) {
                    found = album(album);
                    found.put("tracks", map("items", tracks(album)));
                }
            }
            albums.add(found);
        }
        sendJson(exchange, 200, map("albums", albums));
    }

    private Map<String, Object> album(String[] album) {
        String images = url() + "/images/" + album[0];
        return map("album_type", "album",
                "artists", Arrays.asList(map("name", album[1], "type", "artist")),
                "external_urls", map("spotify", "https://open.spotify.com/album/" + album[0]),
                "id", album[0],
                "images", Arrays.asList(map("height", 640, "url", images + "/640", "width", 640),
                        map("height", 300, "url", images + "/300", "width", 300),
                        map("height", 64, "url", images + "/64", "width", 64)),
                "name", album[2],
                "release_date", album[3],
                "type", "album");
    }

    private List<Map<String, Object>> tracks(String[] album) {
        List<Map<String, Object>> tracks = new ArrayList<>();
        String[] names = album[4].split(";");
        for (int i = 0; i < names.length; i++) {
            tracks.add(map("name", names[i], "preview_url", url() + "/previews/" + album[0] + "-" + (i + 1) + ".mp3",
                    "track_number", i + 1));
        }
        return tracks;
    }

    private boolean authorized(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null && tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            return true;
        }
        sendJson(exchange, 401, map("error", map("status", 401, "message", "Invalid access token")));
        return false;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
