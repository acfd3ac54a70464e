// Stand-in for the web servers that the data-fetching jobs talk to, which can't be had on this machine: the news
// feed and the assistant's news card, the stock quotes, the cricket feed, the cab fare estimate, the drawer's auto-suggest and deep-link search,
// the trending words, the game SDK's token and game list and the game center's cards. It listens on 127.0.0.1 and computes each answer from
// the request out of stand-in-data.json beside it, in the form the code's beans and mappers read. Where the code
// encrypts or signs with a placeholder key, the same placeholder is used here. Clients reach it when the system
// property launcher.server holds baseUrl() (see ServerAddress in the code).
package com.example.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StandInServer {
    /** The data file, relative to the project directory (the tests' working directory). */
    public static final String DATA = "stubs/com/example/standin/stand-in-data.json";

    // The placeholder keys that the code holds.
    private static final String NEWS_SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    private static final String NEWS_AES_KEY = "AES_KEY_16_BYTES";
    private static final String CARD_NEWS_SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String CARD_NEWS_AES_KEY = "CONTENT_KEY_HERE";
    private static final String CRICKET_AES_KEY = "CRICKET_KEY_HERE";
    private static final String STOCK_SECRET = "YOUR_APP_SECRET";

    private final JsonObject data;
    private HttpServer server;

    public StandInServer() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(DATA)), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Starts listening on a free port of 127.0.0.1. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Such as http://127.0.0.1:41234, the value for the launcher.server property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        Object answer;
        try {
            answer = answer(exchange, path, query, new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            answer = null;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "not found");
        } else if (answer instanceof Integer) {
            send(exchange, (Integer) answer, "text/plain", "refused");
        } else if (answer instanceof String) {
            send(exchange, 200, "text/html; charset=utf-8", (String) answer);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        }
    }

    /** A JsonElement, an HTML page (String), an HTTP error code (Integer) or null for 404. */
    private Object answer(HttpExchange exchange, String path, Map<String, String> query, String body) {
        switch (path) {
            case "/newsfeed/doc/v1/timeline/inverted":
                return news(query);
            case "/api/v1/stocks/recommend":
            case "/api/v1/stocks/quote":
            case "/api/v1/stocks/search":
                // The Sign header: SHA-256 hex of the base64 of the key-sorted "name=value&..." query and the secret.
                if (!sha256Hex(Base64.getEncoder().encodeToString((joinSorted(query, "&") + STOCK_SECRET).getBytes(StandardCharsets.UTF_8)))
                        .equals(exchange.getRequestHeaders().getFirst("Sign"))) {
                    return 401;
                }
                return stocks(path.substring("/api/v1/stocks/".length()), query);
            case "/cricket/tournament_list":
                return sealed(CRICKET_AES_KEY, object("tournaments", data.getAsJsonArray("tournaments")));
            case "/cricket/match_list":
                return sealed(CRICKET_AES_KEY, object("matches", select(data.getAsJsonArray("matches"), "series", query.get("series"))));
            case "/v1/products":
                return cabEstimate(query);
            case "/v1/favorites": {
                // The signed-in cab account's saved addresses, to a request with a bearer token.
                String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                return authorization != null && authorization.matches("Bearer \\S+") ? data.get("cabFavorites") : 401;
            }
            case "/v1/autosuggest": {
                String typed = JsonParser.parseString(body).getAsJsonObject().get("query").getAsString();
                JsonObject reply = object("results", wordsStartingWith(typed));
                reply.addProperty("query", typed);
                return reply;
            }
            case "/v1/search":
                return branchSearch(JsonParser.parseString(body).getAsJsonObject());
            case "/osjson.aspx": {
                JsonArray reply = new JsonArray();
                reply.add(query.get("query"));
                reply.add(wordsStartingWith(query.get("query")));
                return reply;
            }
            case "/xyx_sdk/gw/get_token":
            case "/xyx_sdk/gw/get_game":
                if (!md5Hex(body).equals(exchange.getRequestHeaders().getFirst("X-CF-Secret"))) {
                    return 401;
                }
                return path.endsWith("get_token") ? gameToken(JsonParser.parseString(body).getAsJsonObject()) : gameList();
            case "/gamecenter/cfg":
                return gameCenterCards();
            default:
                break;
        }
        if (path.startsWith("/trending/")) {
            return trending(path.substring("/trending/".length()));
        }
        if (path.startsWith("/feedback/")) {
            return new JsonObject();
        }
        if (path.startsWith("/pages/")) {
            return page(path.substring("/pages/".length()));
        }
        return null;
    }

    /**
     * The news timeline. The feed (signed with NEWS_SIGN_KEY) gets a page of its channel: the newest docs when it
     * pulls, the docs older than its doctime when it slides; the assistant's card (signed with CARD_NEWS_SIGN_KEY)
     * gets the newest docs after its sinceId. Each answer is encrypted the way that client decrypts it.
     */
    private Object news(Map<String, String> query) {
        Map<String, String> signed = new TreeMap<>(query);
        String sign = signed.remove("sign");
        String joined = joinSorted(signed, "&") + "&key=";
        int count = Integer.parseInt(query.getOrDefault("count", "8"));
        List<JsonObject> page = new ArrayList<>();
        if (md5Hex(joined + NEWS_SIGN_KEY).equals(sign)) {
            boolean slide = "slide".equals(query.get("action"));
            long before = Long.parseLong(query.getOrDefault("doctime", "0"));
            for (JsonElement element : select(data.getAsJsonArray("news"), "channel", query.get("channel"))) {
                JsonObject doc = element.getAsJsonObject();
                if (page.size() < count && (!slide || doc.get("timestamp").getAsLong() < before)) {
                    JsonObject item = doc.deepCopy();
                    item.addProperty("url", baseUrl() + "/pages/news/" + doc.get("docId").getAsString());
                    page.add(item);
                }
            }
            JsonObject docs = object("docs", toArray(page));
            docs.addProperty("traceId", query.get("traceId"));
            long salt = System.currentTimeMillis();
            JsonObject status = new JsonObject();
            status.addProperty("code", 200);
            status.addProperty("salt", salt);
            JsonObject reply = new JsonObject();
            reply.add("status", status);
            reply.addProperty("data", encrypt(NEWS_AES_KEY, salt + "000", docs.toString()));
            return reply;
        }
        if (md5Hex(joined + CARD_NEWS_SIGN_KEY).equals(sign)) {
            long sinceId = Long.parseLong(query.getOrDefault("sinceId", "0"));
            int id = 0;
            for (JsonElement element : data.getAsJsonArray("news")) {
                JsonObject doc = element.getAsJsonObject();
                id++;
                if (page.size() < count && (sinceId == 0 || id > sinceId)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.addProperty("style", doc.get("style").getAsInt());
                    item.add("title", doc.get("title"));
                    item.addProperty("url", baseUrl() + "/pages/news/" + doc.get("docId").getAsString());
                    item.add("imgs", new JsonArray());
                    page.add(item);
                }
            }
            return sealed(CARD_NEWS_AES_KEY, object("docs", toArray(page)));
        }
        return 403;
    }

    /** Recommended ticker ids of the asked country (mcc), quotes of the asked ids, stocks matching the asked keys. */
    private JsonElement stocks(String what, Map<String, String> query) {
        JsonArray stocks = data.getAsJsonArray("stocks");
        if ("recommend".equals(what)) {
            JsonArray ids = new JsonArray();
            for (JsonElement stock : select(stocks, "mcc", query.get("mcc"))) {
                if (ids.size() < Integer.parseInt(query.get("count"))) {
                    ids.add(stock.getAsJsonObject().get("tickerId"));
                }
            }
            return ids;
        }
        JsonArray found = new JsonArray();
        if ("quote".equals(what)) {
            for (String id : query.get("tickerIds").split(",")) {
                for (JsonElement stock : select(stocks, "tickerId", id.trim())) {
                    found.add(quote(stock.getAsJsonObject()));
                }
            }
            return found;
        }
        String keys = query.get("keys").toLowerCase(Locale.ROOT);
        for (JsonElement element : stocks) {
            JsonObject stock = element.getAsJsonObject();
            if (stock.get("tickerName").getAsString().toLowerCase(Locale.ROOT).contains(keys)
                    || stock.get("tickerSymbol").getAsString().toLowerCase(Locale.ROOT).startsWith(keys)) {
                found.add(quote(stock));
            }
        }
        return object("list", found);
    }

    /** A quote as StockInfo reads it: the close and its change, the previous close worked out from them. */
    private static JsonObject quote(JsonObject stock) {
        JsonObject quote = stock.deepCopy();
        quote.remove("mcc");
        double close = Double.parseDouble(stock.get("close").getAsString());
        double change = Double.parseDouble(stock.get("change").getAsString());
        quote.addProperty("pPrice", String.format(Locale.ROOT, "%.2f", close - change));
        return quote;
    }

    /** Fare range of the asked category over the straight distance between the asked points. */
    private JsonObject cabEstimate(Map<String, String> query) {
        double lat1 = Math.toRadians(Double.parseDouble(query.get("pickup_lat")));
        double lat2 = Math.toRadians(Double.parseDouble(query.get("drop_lat")));
        double dLng = Math.toRadians(Double.parseDouble(query.get("drop_lng")) - Double.parseDouble(query.get("pickup_lng")));
        double km = 6371 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
        JsonArray estimates = new JsonArray();
        JsonElement perKm = data.getAsJsonObject("cabFarePerKm").get(query.get("category"));
        if (perKm != null) {
            int fare = (int) Math.round(data.get("cabBaseFare").getAsInt() + km * perKm.getAsDouble());
            JsonObject estimate = new JsonObject();
            estimate.addProperty("amount_min", fare);
            estimate.addProperty("amount_max", (int) Math.round(fare * 1.2));
            estimates.add(estimate);
        }
        return object("ride_estimate", estimates);
    }

    /** Apps whose name or links hold the asked text, each with its matching links as deep links. */
    private JsonObject branchSearch(JsonObject request) {
        String asked = request.get("user_query").getAsString().toLowerCase(Locale.ROOT);
        JsonArray results = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            String packageName = app.get("package_name").getAsString();
            JsonArray links = new JsonArray();
            for (JsonElement link : app.getAsJsonArray("links")) {
                String name = link.getAsString();
                if (name.toLowerCase(Locale.ROOT).contains(asked) || app.get("name").getAsString().toLowerCase(Locale.ROOT).contains(asked)) {
                    JsonObject deepLink = new JsonObject();
                    deepLink.addProperty("name", name);
                    deepLink.addProperty("web_link", baseUrl() + "/pages/link/" + name.replace(' ', '-'));
                    deepLink.addProperty("uri_scheme", packageName + "://" + name.replace(' ', '-'));
                    links.add(deepLink);
                }
            }
            if (links.size() > 0) {
                JsonObject result = new JsonObject();
                result.add("name", app.get("name"));
                result.addProperty("package_name", packageName);
                result.addProperty("url", "market://details?id=" + packageName);
                result.addProperty("score", links.size());
                result.add("deep_links", links);
                results.add(result);
            }
        }
        JsonObject reply = object("results", results);
        reply.addProperty("session_id", md5Hex(asked));
        return reply;
    }

    /** The hot words of a market ("trending/{app_id}/{market}"): the same words for every market, in a set named after it. */
    private JsonObject trending(String appAndMarket) {
        String market = appAndMarket.substring(appAndMarket.indexOf('/') + 1);
        String setId = "set-" + market;
        JsonArray list = new JsonArray();
        int rank = 0;
        for (JsonElement word : data.getAsJsonArray("words")) {
            JsonObject bean = new JsonObject();
            bean.addProperty("id", setId + "-" + ++rank);
            bean.add("display", word);
            bean.addProperty("url", baseUrl() + "/pages/word/" + word.getAsString().replace(' ', '-'));
            bean.addProperty("type", "trending");
            bean.addProperty("ranking", String.valueOf(rank));
            bean.addProperty("setid", setId);
            bean.addProperty("parentSetId", setId);
            list.add(bean);
        }
        JsonObject reply = object("list", list);
        reply.addProperty("code", 0);
        reply.addProperty("market", market);
        reply.addProperty("setid", setId);
        return reply;
    }

    /** A guest token for the asked app and user: the user keeps the id it sends, a new one (0) gets one made from the app. */
    private JsonObject gameToken(JsonObject request) {
        JsonObject common = request.getAsJsonObject("common");
        String appId = common.get("app_id").getAsString();
        long uid = Long.parseLong(common.get("uid").getAsString());
        if (uid == 0) {
            uid = Long.parseLong(md5Hex(appId).substring(0, 8), 16);
        }
        long expire = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        JsonObject user = new JsonObject();
        user.addProperty("biz_token", md5Hex(appId + ":" + uid));
        user.addProperty("uid", uid);
        user.addProperty("expire_time", expire);
        JsonObject cmcp = new JsonObject();
        cmcp.addProperty("game_token", md5Hex("cmcp:" + appId + ":" + uid));
        cmcp.addProperty("expire_time", String.valueOf(expire));
        JsonObject reply = gameReply();
        reply.add("user_info", user);
        reply.add("game_tokens", object("cmcp", cmcp));
        return reply;
    }

    private JsonObject gameList() {
        JsonArray games = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("games")) {
            JsonObject game = element.getAsJsonObject().deepCopy();
            String page = baseUrl() + "/pages/game/" + game.get("game_id").getAsString();
            JsonObject h5Game = new JsonObject();
            h5Game.addProperty("h5_game_url", page + "?region=oversea");
            game.add("h5Game", h5Game);
            games.add(game);
        }
        JsonObject reply = gameReply();
        reply.add("game_config", object("game_lists", games));
        return reply;
    }

    /**
     * The game center's cards as ResponseDecoder reads them: a head with code 0 and the time, and the card list as
     * Base64 of its JSON text. Each card names its games by id; they come with their names and pages.
     */
    private JsonObject gameCenterCards() {
        JsonArray cards = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("gameCenterCards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            JsonArray gameList = new JsonArray();
            for (JsonElement id : card.has("games") ? card.remove("games").getAsJsonArray() : new JsonArray()) {
                for (JsonElement game : select(data.getAsJsonArray("games"), "game_id", id.getAsString())) {
                    JsonObject item = new JsonObject();
                    item.add("name", game.getAsJsonObject().get("game_name"));
                    item.addProperty("gameLink", baseUrl() + "/pages/game/" + id.getAsString());
                    gameList.add(item);
                }
            }
            card.add("gameList", gameList);
            cards.add(card);
        }
        JsonObject head = new JsonObject();
        head.addProperty("code", 0);
        head.addProperty("msg", "ok");
        head.addProperty("time", System.currentTimeMillis());
        JsonObject reply = object("head", head);
        reply.addProperty("data", Base64.getEncoder().encodeToString(cards.toString().getBytes(StandardCharsets.UTF_8)));
        return reply;
    }

    private static JsonObject gameReply() {
        JsonObject common = new JsonObject();
        common.addProperty("ret", 0);
        common.addProperty("msg", "ok");
        return object("resp_common", common);
    }

    /** A small page for a news article ("news/{docId}"), a game, a link or a word: its title. */
    private String page(String kindAndId) {
        String id = kindAndId.substring(kindAndId.indexOf('/') + 1);
        String title = id.replace('-', ' ');
        for (JsonElement element : select(data.getAsJsonArray("news"), "docId", id)) {
            title = element.getAsJsonObject().get("title").getAsString();
        }
        for (JsonElement element : select(data.getAsJsonArray("games"), "game_id", id)) {
            title = element.getAsJsonObject().get("game_name").getAsString();
        }
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
    }

    private JsonArray wordsStartingWith(String typed) {
        JsonArray words = new JsonArray();
        for (JsonElement word : data.getAsJsonArray("words")) {
            if (typed != null && word.getAsString().startsWith(typed.toLowerCase(Locale.ROOT))) {
                words.add(word);
            }
        }
        return words;
    }

    /** {"head": {"time": now}, "data": the payload encrypted with the key and the IV now + "000"}. */
    private static JsonObject sealed(String key, JsonObject payload) {
        String time = String.valueOf(System.currentTimeMillis());
        JsonObject reply = object("head", new JsonObject());
        reply.getAsJsonObject("head").addProperty("time", time);
        reply.addProperty("data", encrypt(key, time + "000", payload.toString()));
        return reply;
    }

    private static String encrypt(String key, String iv, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray select(JsonArray items, String field, String value) {
        JsonArray selected = new JsonArray();
        for (JsonElement item : items) {
            JsonElement own = item.getAsJsonObject().get(field);
            if (own != null && own.getAsString().equals(value)) {
                selected.add(item);
            }
        }
        return selected;
    }

    private static JsonObject object(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    /** "a=1&b=2" from the parameters sorted by name. */
    private static String joinSorted(Map<String, String> params, String separator) {
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(param.getKey()).append('=').append(param.getValue());
        }
        return joined.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new TreeMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static String md5Hex(String text) {
        return hex("MD5", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha256Hex(String text) {
        return hex("SHA-256", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String algorithm, byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
