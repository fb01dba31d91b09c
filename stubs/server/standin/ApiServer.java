/*
 * Stand-in for the app's API server, which cannot be had here: a small working replacement that
 * serves every route ApiClient calls, with the JSON shapes the app's session classes parse. Its
 * data comes from stubs/server/data.json and its images from stubs/server/images; what clients
 * change (sessions, tokens, unlocks, likes, comments, blocks, trackings) is kept in memory.
 * Refusals answer with HTTP error codes. Run it alone with: java standin.ApiServer [port]
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final Path DIR = Paths.get("stubs", "server");
    private static final String API = "/api/v1/";

    /** Thrown by a route to answer with an HTTP error code. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer http;
    private final JsonObject config;
    private final JsonObject pages;
    private final Map<String, JsonObject> people = new LinkedHashMap<>();
    private final Map<String, JsonObject> series = new LinkedHashMap<>();
    private final Map<String, JsonObject> chapters = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonObject> comments = new LinkedHashMap<>();
    private final Map<String, JsonObject> blocks = new LinkedHashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** api token to user id */
    private final Map<String, String> sessions = new HashMap<>();
    /** user id to the ids of chapters it unlocked */
    private final Map<String, Set<String>> unlocked = new HashMap<>();
    /** user id, or device id when signed out, to the ids of chapters opened */
    private final Map<String, Set<String>> opened = new HashMap<>();
    private final Set<String> usedReceipts = new HashSet<>();
    private final Set<String> bonusGiven = new HashSet<>();
    /**
     * One counter serves every kind of new id, so ids differ by prefix and number, e.g. "b102"
     * after "m101".
     */
    private int nextId = 100;

    /** Every request, as "METHOD path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Every tracking received, in order. */
    public final List<JsonObject> trackings = new CopyOnWriteArrayList<>();

    public ApiServer(int port) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(DIR.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        config = data.getAsJsonObject("config");
        pages = data.getAsJsonObject("pages");
        index(data, "people", people);
        index(data, "series", series);
        index(data, "chapters", chapters);
        index(data, "users", users);
        index(data, "comments", comments);
        index(data, "blocked", blocks);
        // Keys look like "series/s1" and map to the ids of the people who like that item.
        for (Map.Entry<String, JsonElement> like : data.getAsJsonObject("likes").entrySet()) {
            Set<String> who = new HashSet<>();
            like.getValue().getAsJsonArray().forEach(p -> who.add(p.getAsString()));
            likes.put(like.getKey(), who);
        }
        // Binds to loopback only. Port 0 takes any free port, and root() reports the one actually
        // bound.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    private static void index(JsonObject data, String key, Map<String, JsonObject> into) {
        for (JsonElement item : data.getAsJsonArray(key)) {
            // A later item with the same id replaces the earlier one.
            into.put(item.getAsJsonObject().get("id").getAsString(), item.getAsJsonObject());
        }
    }

    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String root() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The configuration the app loads; a caller may change it. */
    public JsonObject config() {
        return config;
    }

    /** The base URL to give the app. */
    public String baseUrl() {
        return root() + API.substring(1);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("API stand-in at " + server.baseUrl());
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/images/")) {
                // Only the last path segment names the file, so "/images/a/b.png" serves
                // images/b.png.
                Path file = DIR.resolve("images").resolve(Paths.get(path).getFileName().toString());
                if (!Files.isRegularFile(file)) {
                    throw new Refusal(404, "no such image");
                }
                body = Files.readAllBytes(file);
                type = "image/png";
            } else if (path.startsWith(API)) {
                JsonObject in = null;
                try (InputStream stream = exchange.getRequestBody()) {
                    String text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                    if (!text.isBlank()) {
                        in = JsonParser.parseString(text).getAsJsonObject();
                    }
                }
                Request request = new Request(method, path.substring(API.length()), query(query), in,
                        exchange.getRequestHeaders().getFirst("cymelin-api-token"),
                        exchange.getRequestHeaders().getFirst("cymelin-mobile-device-identifier"));
                // Routing and serialising share one lock because the maps are plain HashMaps and
                // JSON objects. The two public lists are copy-on-write so other threads can read
                // them without this lock.
                synchronized (this) {
                    JsonElement out = route(request);
                    // 201 only when the route set created; otherwise 200.
                    status = request.created ? 201 : 200;
                    body = out.toString().getBytes(StandardCharsets.UTF_8);
                }
            } else {
                throw new Refusal(404, "not found");
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", refusal.getMessage());
            body = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        // An empty image file gives length 0, which HttpServer sends chunked instead of as an
        // empty body. A JSON body is never empty, since it is at least "{}".
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without "=" or with an empty name are dropped, and a repeated name keeps
                // its last value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final JsonObject body;
        final JsonObject user;
        final String viewerKey;
        boolean created = false;

        Request(String method, String path, Map<String, String> query, JsonObject body, String token, String device) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body == null ? new JsonObject() : body;
            // An unknown or missing token is not an error; the request is simply signed out.
            String userId = token == null ? null : sessions.get(token);
            this.user = userId == null ? null : users.get(userId);
            // Signed-out requests without the device header all share the key "device:null".
            this.viewerKey = user != null ? str(user, "id") : "device:" + device;
        }

        JsonObject signedIn() {
            if (user == null) {
                throw new Refusal(401, "sign in first");
            }
            return user;
        }

        String personId() {
            return user == null ? null : str(user, "person_id");
        }

        String field(String key) {
            JsonElement value = body.get(key);
            // A missing or JSON null field is null here; an object or array field throws, which
            // ends in 400.
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private Matcher match(Request request, String method, String pattern) {
        // matches() needs the whole path to fit, so "series/s1" does not also catch
        // "series/s1/unlock".
        Matcher m = Pattern.compile(pattern).matcher(request.path);
        return request.method.equals(method) && m.matches() ? m : null;
    }

    private JsonElement route(Request r) {
        Matcher m;
        if ((m = match(r, "PUT", "mobile_devices/([^/]+)")) != null) {
            return new JsonObject();
        } else if ((m = match(r, "GET", "mobile_configs/([^/]+)")) != null) {
            return config;
        } else if ((m = match(r, "GET", "pages/([^/]+)")) != null) {
            return page(m.group(1));
        } else if ((m = match(r, "GET", "series/([^/]+)")) != null) {
            return seriesJson(find(series, m.group(1)), r);
        } else if ((m = match(r, "GET", "chapters/([^/]+)/rows")) != null) {
            return rows(find(chapters, m.group(1)), r);
        } else if ((m = match(r, "POST", "login")) != null) {
            return login(r);
        } else if ((m = match(r, "GET", "login")) != null) {
            return profile(r.signedIn(), null);
        } else if ((m = match(r, "DELETE", "login")) != null) {
            // Signing out while signed out still answers 200.
            sessions.values().remove(r.user == null ? "" : str(r.user, "id"));
            return new JsonObject();
        } else if ((m = match(r, "POST", "registration")) != null) {
            return register(r);
        } else if ((m = match(r, "PUT", "person")) != null) {
            return updatePerson(r);
        } else if ((m = match(r, "POST", "trackings/?")) != null) {
            return track(r);
        } else if ((m = match(r, "POST", "android_receipts")) != null) {
            return receipt(r);
        } else if ((m = match(r, "GET", "collected_series")) != null) {
            return collected(find(people, r.query.get("person_id")), r);
        } else if ((m = match(r, "GET", "comments")) != null) {
            return listComments(r);
        } else if ((m = match(r, "POST", "(series|chapters|people)/([^/]+)/comments")) != null) {
            return postComment(m.group(1), m.group(2), r);
        } else if ((m = match(r, "DELETE", "comments/([^/]+)")) != null) {
            return deleteComment(m.group(1), r);
        } else if ((m = match(r, "POST", "comments/([^/]+)/flag")) != null) {
            // A flag only checks that the comment exists; nothing is stored.
            find(comments, m.group(1));
            return new JsonObject();
        } else if ((m = match(r, "POST", "(series|chapters|people|comments)/([^/]+)/like")) != null
                || (m = match(r, "DELETE", "(series|chapters|people|comments)/([^/]+)/like")) != null) {
            return like(m.group(1), m.group(2), r.method.equals("POST"), r);
        } else if ((m = match(r, "GET", "user/blocked_people")) != null) {
            return blockedList(r);
        } else if ((m = match(r, "POST", "user/blocked_people")) != null) {
            return block(r);
        } else if ((m = match(r, "DELETE", "user/blocked_people/([^/]+)")) != null) {
            return unblock(m.group(1), r);
        } else if ((m = match(r, "POST", "password_reset")) != null) {
            return passwordReset(r);
        } else if ((m = match(r, "GET", "people/([^/]+)")) != null) {
            return personWithWorks(find(people, m.group(1)), r);
        } else if ((m = match(r, "POST", "series/([^/]+)/unlock")) != null) {
            return unlockSeries(find(series, m.group(1)), r);
        } else if ((m = match(r, "POST", "chapters/([^/]+)/unlock")) != null) {
            return unlockChapter(find(chapters, m.group(1)), r);
        }
        throw new Refusal(404, "no route for " + r.method + " " + r.path);
    }

    // ---------------------------------------------------------------------------------------
    // JSON of the data

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Missing and JSON null both read as "", so comparisons never see null.
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject find(Map<String, JsonObject> items, String id) {
        // A missing id, such as collected_series without person_id, answers 404 instead of failing
        // on null.
        JsonObject item = id == null ? null : items.get(id);
        if (item == null) {
            throw new Refusal(404, "not found: " + id);
        }
        return item;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private JsonObject asset(String url, String target, int width, int height) {
        JsonObject asset = new JsonObject();
        // Empty and absolute URLs pass through unchanged. "images/a.png" becomes root() +
        // "images/a.png".
        asset.addProperty("url", url.isEmpty() || url.startsWith("http") ? url : root() + url);
        asset.addProperty("target", target);
        asset.addProperty("width", width);
        asset.addProperty("height", height);
        return asset;
    }

    private static JsonArray array(JsonElement... items) {
        JsonArray array = new JsonArray();
        for (JsonElement item : items) {
            array.add(item);
        }
        return array;
    }

    /** Adds likes_count and current_reader.likes_this for the like key, e.g. "chapters/c1". */
    private JsonObject liked(JsonObject json, String likeKey, Request r) {
        // The default set is not stored, so reading counts never adds entries.
        Set<String> who = likes.getOrDefault(likeKey, new HashSet<>());
        json.addProperty("likes_count", who.size());
        JsonObject reader = new JsonObject();
        // A signed-out reader never likes anything.
        reader.addProperty("likes_this", r.personId() != null && who.contains(r.personId()));
        json.add("current_reader", reader);
        return json;
    }

    private int commentCount(String holder, String id) {
        int count = 0;
        for (JsonObject comment : comments.values()) {
            if (str(comment, "holder").equals(holder) && str(comment, "holder_id").equals(id)) {
                count++;
            }
        }
        return count;
    }

    private JsonObject personJson(JsonObject person, Request r) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "nickname", "bio", "type", "facebook_id", "avatar_file_name"}) {
            json.addProperty(key, str(person, key));
        }
        JsonArray assets = new JsonArray();
        if (!str(person, "avatar").isEmpty()) {
            assets.add(asset(str(person, "avatar"), "avatar", 200, 200));
        }
        json.add("assets", assets);
        json.addProperty("comments_count", commentCount("people", str(person, "id")));
        return liked(json, "people/" + str(person, "id"), r);
    }

    private JsonArray credits(JsonObject owner, Request r) {
        JsonArray credits = new JsonArray();
        for (JsonElement element : owner.getAsJsonArray("credits")) {
            JsonObject credit = element.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("display_order", credit.get("display_order").getAsInt());
            json.addProperty("credit", str(credit, "credit"));
            json.add("person", personJson(find(people, str(credit, "person_id")), r));
            credits.add(json);
        }
        return credits;
    }

    private boolean locked(JsonObject chapter, Request r) {
        // Unlocks belong to a user, so a signed-out request always sees a locked chapter as
        // locked.
        return chapter.get("locked").getAsBoolean()
                && (r.user == null || !unlocked.getOrDefault(str(r.user, "id"), new HashSet<>()).contains(str(chapter, "id")));
    }

    private JsonObject chapterJson(JsonObject chapter, Request r) {
        String id = str(chapter, "id");
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("title", str(chapter, "title"));
        json.addProperty("number", chapter.get("number").getAsInt());
        json.addProperty("locked", locked(chapter, r));
        json.addProperty("token_cost", chapter.get("token_cost").getAsInt());
        json.add("chapters_credits", credits(chapter, r));
        json.addProperty("comments_count", commentCount("chapters", id));
        liked(json, "chapters/" + id, r);
        // Opens are keyed by viewer, so chapters opened while signed out do not carry over to the
        // account.
        json.getAsJsonObject("current_reader").addProperty("has_opened_this",
                opened.getOrDefault(r.viewerKey, new HashSet<>()).contains(id));
        return json;
    }

    private JsonObject seriesJson(JsonObject item, Request r) {
        String id = str(item, "id");
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "title", "description", "release_schedule_text",
                "copyright_trademark_statement", "purchase_option"}) {
            json.addProperty(key, str(item, key));
        }
        json.addProperty("token_cost", item.get("token_cost").getAsInt());
        json.add("assets", array(asset(str(item, "image"), "detail", 300, 300),
                asset(str(item, "image"), "small_square", 300, 300)));
        JsonArray list = new JsonArray();
        // Chapters keep their data.json order because the map is a LinkedHashMap.
        for (JsonObject chapter : chapters.values()) {
            if (str(chapter, "series_id").equals(id)) {
                list.add(chapterJson(chapter, r));
            }
        }
        json.add("chapters", list);
        json.add("series_credits", credits(item, r));
        json.addProperty("comments_count", commentCount("series", id));
        return liked(json, "series/" + id, r);
    }

    private JsonObject profile(JsonObject user, String token) {
        JsonObject json = new JsonObject();
        if (token != null) {
            JsonObject login = new JsonObject();
            login.addProperty("api_token", token);
            json.add("login", login);
        }
        JsonObject userJson = new JsonObject();
        for (String key : new String[]{"id", "username", "email"}) {
            userJson.addProperty(key, str(user, key));
        }
        userJson.addProperty("tokens", user.get("tokens").getAsInt());
        json.add("user", userJson);
        // The person is shown as this user sees it, so likes_this is right even on the login
        // request, which arrives signed out.
        json.add("person", personJson(find(people, str(user, "person_id")), asUser(user)));
        return json;
    }

    /** A request as the given user sees things. */
    private Request asUser(JsonObject user) {
        // Any of the user's tokens will do, since all of them map to the same id. With no session
        // the view is a signed-out one.
        String token = null;
        for (Map.Entry<String, String> session : sessions.entrySet()) {
            if (session.getValue().equals(str(user, "id"))) {
                token = session.getKey();
            }
        }
        return new Request("GET", "", new HashMap<>(), null, token, null);
    }

    // ---------------------------------------------------------------------------------------
    // Routes

    private JsonObject page(String id) {
        JsonElement components = pages.get(id);
        if (components == null) {
            throw new Refusal(404, "no such page");
        }
        JsonArray out = new JsonArray();
        for (JsonElement element : components.getAsJsonArray()) {
            JsonObject component = element.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("id", str(component, "id"));
            json.addProperty("title", str(component, "title"));
            json.addProperty("component_type", str(component, "component_type"));
            JsonArray items = new JsonArray();
            for (JsonElement itemElement : component.getAsJsonArray("items")) {
                JsonObject item = itemElement.getAsJsonObject();
                JsonObject itemJson = new JsonObject();
                itemJson.addProperty("id", str(item, "id"));
                itemJson.add("assets", array(asset(str(item, "image"), "cover", 300, 300)));
                JsonObject link = new JsonObject();
                link.addProperty("link_id", str(item, "link_id"));
                link.addProperty("link_type", str(item, "link_type"));
                itemJson.add("links_to", link);
                items.add(itemJson);
            }
            json.add("page_component_items", items);
            out.add(json);
        }
        JsonObject page = new JsonObject();
        page.addProperty("id", id);
        page.add("page_components", out);
        return page;
    }

    /** A locked chapter shows its first row only, as a preview. */
    private JsonArray rows(JsonObject chapter, Request r) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : chapter.getAsJsonArray("pages")) {
            JsonObject page = element.getAsJsonObject();
            JsonObject json = new JsonObject();
            json.addProperty("id", str(page, "id"));
            json.addProperty("display_order", page.get("display_order").getAsInt());
            json.add("assets", array(asset(str(page, "image"), "comic",
                    page.get("width").getAsInt(), page.get("height").getAsInt())));
            rows.add(json);
            // The check comes after the add, so a locked chapter gives exactly its first row, and
            // an empty pages array gives an empty list.
            if (locked(chapter, r)) {
                break;
            }
        }
        return rows;
    }

    private String openSession(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, str(user, "id"));
        return token;
    }

    private JsonObject login(Request r) {
        String name = r.field("username");
        for (JsonObject user : users.values()) {
            // String.valueOf turns a missing name into "null". The name or email is matched
            // ignoring case, but the password must match exactly.
            if ((str(user, "username").equalsIgnoreCase(String.valueOf(name)) || str(user, "email").equalsIgnoreCase(String.valueOf(name)))
                    && str(user, "password").equals(r.field("password"))) {
                return profile(user, openSession(user));
            }
        }
        throw new Refusal(401, "wrong name or password");
    }

    private JsonObject register(Request r) {
        String nickname = r.field("nickname");
        String email = r.field("email");
        String password = r.field("password");
        if (nickname == null || nickname.isEmpty() || email == null || !email.contains("@")
                || password == null || password.isEmpty()) {
            throw new Refusal(422, "name, email and password are needed");
        }
        for (JsonObject user : users.values()) {
            // The nickname is checked only against usernames and the email only against emails,
            // both ignoring case.
            if (str(user, "username").equalsIgnoreCase(nickname) || str(user, "email").equalsIgnoreCase(email)) {
                throw new Refusal(422, "name or email taken");
            }
        }
        JsonObject person = new JsonObject();
        // The person is made before the user, so with the counter at 100 they get ids p100 and
        // u101.
        person.addProperty("id", newId("p"));
        person.addProperty("nickname", nickname);
        person.addProperty("type", "reader");
        person.addProperty("avatar_file_name", r.field("avatar_file_name"));
        person.add("collected_series", new JsonArray());
        people.put(str(person, "id"), person);

        JsonObject user = new JsonObject();
        user.addProperty("id", newId("u"));
        user.addProperty("username", nickname);
        user.addProperty("email", email);
        user.addProperty("password", password);
        // A new account starts with exactly the registration bonus quantity.
        user.addProperty("tokens", config.getAsJsonObject("registration_bonus_token_package").get("quantity").getAsInt());
        user.addProperty("person_id", str(person, "id"));
        users.put(str(user, "id"), user);
        r.created = true;
        return profile(user, openSession(user));
    }

    private JsonObject updatePerson(Request r) {
        JsonObject person = find(people, r.signedIn().get("person_id").getAsString());
        for (String key : new String[]{"nickname", "bio", "facebook_id"}) {
            // Keys that are absent or JSON null leave the stored value unchanged.
            if (r.field(key) != null) {
                person.addProperty(key, r.field(key));
            }
        }
        return personJson(person, r);
    }

    private JsonObject track(Request r) {
        JsonArray list = r.body.getAsJsonArray("trackings");
        if (list == null) {
            throw new Refusal(422, "trackings missing");
        }
        for (JsonElement element : list) {
            JsonObject tracking = element.getAsJsonObject();
            trackings.add(tracking);
            // Every tracking is kept in the list, but only "opened" ones with a chapter_id mark a
            // chapter as opened.
            if (tracking.has("chapter_id") && str(tracking, "tracked_action").equals("opened")) {
                opened.computeIfAbsent(r.viewerKey, k -> new HashSet<>()).add(str(tracking, "chapter_id"));
            }
        }
        return new JsonObject();
    }

    /** Credits the package's tokens for a receipt seen once, and the first-purchase bonus once. */
    private JsonObject receipt(Request r) {
        JsonObject user = r.signedIn();
        JsonObject receipt = r.body.getAsJsonObject("receipt");
        if (receipt == null) {
            throw new Refusal(422, "receipt missing");
        }
        String token = str(receipt, "purchaseToken");
        JsonObject product = null;
        for (JsonElement element : config.getAsJsonArray("in_app_purchases")) {
            // If several products share an id, the last one wins.
            if (str(element.getAsJsonObject(), "product_id").equals(str(receipt, "productId"))) {
                product = element.getAsJsonObject();
            }
        }
        // These are checked before the token is recorded, so a refused receipt can still be sent
        // again.
        if (product == null || token.isEmpty()) {
            throw new Refusal(422, "unknown product");
        }
        // The token is recorded before any crediting. The set spans all users, so a token already
        // used by anyone gets 409, and the set lasts only as long as this server.
        if (!usedReceipts.add(token)) {
            throw new Refusal(409, "receipt already used");
        }
        int tokens = user.get("tokens").getAsInt() + product.getAsJsonObject("token_package").get("quantity").getAsInt();
        // The bonus is given once per user id. For example, 10 tokens, a 50-token package and a
        // 20-token bonus give 80 the first time; the next purchase adds only 50.
        if (bonusGiven.add(str(user, "id"))) {
            tokens += config.getAsJsonObject("purchase_bonus_token_package").get("quantity").getAsInt();
        }
        user.addProperty("tokens", tokens);
        return profile(user, null);
    }

    private JsonObject collected(JsonObject person, Request r) {
        Set<String> ids = new LinkedHashSet<>();
        // The person's stored series come first, then series of chapters unlocked by any of its
        // users. The LinkedHashSet drops repeats and keeps that order.
        person.getAsJsonArray("collected_series").forEach(id -> ids.add(id.getAsString()));
        for (JsonObject user : users.values()) {
            if (str(user, "person_id").equals(str(person, "id"))) {
                for (String chapterId : unlocked.getOrDefault(str(user, "id"), new HashSet<>())) {
                    ids.add(str(chapters.get(chapterId), "series_id"));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (String id : ids) {
            list.add(seriesJson(find(series, id), r));
        }
        JsonObject json = new JsonObject();
        json.add("collected_series", list);
        return json;
    }

    private Set<String> blockedBy(Request r) {
        Set<String> blocked = new HashSet<>();
        for (JsonObject block : blocks.values()) {
            // A signed-out request blocks no one.
            if (r.user != null && str(block, "user_id").equals(str(r.user, "id"))) {
                blocked.add(str(block, "person_id"));
            }
        }
        return blocked;
    }

    private JsonObject commentJson(JsonObject comment, Request r) {
        JsonObject json = new JsonObject();
        json.addProperty("id", str(comment, "id"));
        json.addProperty("content", str(comment, "content"));
        json.add("person", personJson(find(people, str(comment, "person_id")), r));
        return liked(json, "comments/" + str(comment, "id"), r);
    }

    private JsonArray listComments(Request r) {
        // The holder is chosen by the first key present: chapter_id, then person_id, then
        // series_id.
        String holder = r.query.containsKey("chapter_id") ? "chapters" : r.query.containsKey("person_id") ? "people" : "series";
        String id = r.query.get(holder.equals("chapters") ? "chapter_id" : holder.equals("people") ? "person_id" : "series_id");
        int offset = Integer.parseInt(r.query.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "100"));
        Set<String> blocked = blockedBy(r);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject comment : comments.values()) {
            if (str(comment, "holder").equals(holder) && str(comment, "holder_id").equals(id)
                    && !blocked.contains(str(comment, "person_id"))) {
                matching.add(comment);
            }
        }
        JsonArray list = new JsonArray();
        // With 4 matching comments, offset 2 and limit 3 give comments 2 and 3. An offset past the
        // end gives an empty list, and a negative one ends in 400.
        for (int i = offset; i < Math.min(matching.size(), offset + limit); i++) {
            list.add(commentJson(matching.get(i), r));
        }
        return list;
    }

    private JsonObject postComment(String holder, String id, Request r) {
        r.signedIn();
        // Commenting on an unknown holder answers 404.
        find(holder.equals("series") ? series : holder.equals("chapters") ? chapters : people, id);
        String content = r.field("content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal(422, "empty comment");
        }
        // Length counts UTF-16 chars; content exactly at the maximum is accepted.
        if (content.length() > config.get("comments_max_length").getAsInt()) {
            throw new Refusal(422, "comment too long");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", newId("m"));
        comment.addProperty("holder", holder);
        comment.addProperty("holder_id", id);
        comment.addProperty("person_id", r.personId());
        comment.addProperty("content", content);
        comments.put(str(comment, "id"), comment);
        r.created = true;
        return commentJson(comment, r);
    }

    private JsonObject deleteComment(String id, Request r) {
        r.signedIn();
        JsonObject comment = find(comments, id);
        // Only the comment's author may delete it; anyone else gets 403.
        if (!str(comment, "person_id").equals(r.personId())) {
            throw new Refusal(403, "only the author may delete a comment");
        }
        comments.remove(id);
        return new JsonObject();
    }

    private JsonObject like(String kind, String id, boolean like, Request r) {
        r.signedIn();
        find(kind.equals("series") ? series : kind.equals("chapters") ? chapters : kind.equals("people") ? people : comments, id);
        // Likes are a set keyed like "comments/m100", so liking twice or unliking what was never
        // liked changes nothing.
        Set<String> who = likes.computeIfAbsent(kind + "/" + id, k -> new HashSet<>());
        if (like) {
            who.add(r.personId());
        } else {
            who.remove(r.personId());
        }
        return liked(new JsonObject(), kind + "/" + id, r);
    }

    private JsonArray blockedList(Request r) {
        JsonObject user = r.signedIn();
        JsonArray list = new JsonArray();
        for (JsonObject block : blocks.values()) {
            if (str(block, "user_id").equals(str(user, "id"))) {
                list.add(blockJson(block));
            }
        }
        return list;
    }

    private JsonObject blockJson(JsonObject block) {
        JsonObject person = find(people, str(block, "person_id"));
        JsonObject blockedPerson = new JsonObject();
        blockedPerson.addProperty("id", str(person, "id"));
        blockedPerson.addProperty("nickname", str(person, "nickname"));
        JsonObject json = new JsonObject();
        json.addProperty("id", str(block, "id"));
        json.add("blocked_person", blockedPerson);
        return json;
    }

    private JsonObject block(Request r) {
        JsonObject user = r.signedIn();
        JsonObject person = find(people, r.field("person_id"));
        // Blocking the same person twice adds a second block with its own id.
        if (str(person, "id").equals(r.personId())) {
            throw new Refusal(422, "cannot block oneself");
        }
        JsonObject block = new JsonObject();
        block.addProperty("id", newId("b"));
        block.addProperty("user_id", str(user, "id"));
        block.addProperty("person_id", str(person, "id"));
        blocks.put(str(block, "id"), block);
        r.created = true;
        return blockJson(block);
    }

    private JsonObject unblock(String id, Request r) {
        JsonObject user = r.signedIn();
        JsonObject block = find(blocks, id);
        // Someone else's block answers 404, the same as an unknown id.
        if (!str(block, "user_id").equals(str(user, "id"))) {
            throw new Refusal(404, "not found: " + id);
        }
        blocks.remove(id);
        return new JsonObject();
    }

    private JsonObject passwordReset(Request r) {
        for (JsonObject user : users.values()) {
            // Nothing is sent; this only confirms that some account has the email.
            if (str(user, "email").equalsIgnoreCase(String.valueOf(r.field("email")))) {
                return new JsonObject();
            }
        }
        throw new Refusal(404, "no account has that email");
    }

    private JsonObject personWithWorks(JsonObject person, Request r) {
        JsonObject json = personJson(person, r);
        JsonArray works = new JsonArray();
        for (JsonObject item : series.values()) {
            for (JsonElement credit : item.getAsJsonArray("credits")) {
                if (str(credit.getAsJsonObject(), "person_id").equals(str(person, "id"))) {
                    works.add(seriesJson(item, r));
                    // Stopping at the first matching credit lists a series once, even when the
                    // person has several credits on it.
                    break;
                }
            }
        }
        json.add("credited_on", works);
        return json;
    }

    /** Takes the cost from the user's tokens, refusing when they are short. */
    private int pay(JsonObject user, int cost) {
        int tokens = user.get("tokens").getAsInt();
        // A balance equal to the cost is enough. 5 tokens and a cost of 5 leave 0, while a cost of
        // 6 gives 402.
        if (tokens < cost) {
            throw new Refusal(402, "not enough tokens");
        }
        user.addProperty("tokens", tokens - cost);
        return tokens - cost;
    }

    private static JsonObject unlockAnswer(String key, int tokens) {
        JsonObject forUser = new JsonObject();
        forUser.addProperty("tokens", tokens);
        JsonObject unlockedItem = new JsonObject();
        unlockedItem.add("unlocked_for_user", forUser);
        JsonObject json = new JsonObject();
        json.add(key, unlockedItem);
        return json;
    }

    private JsonObject unlockChapter(JsonObject chapter, Request r) {
        JsonObject user = r.signedIn();
        // A series sold whole refuses chapter unlocks with 409 before anything is charged.
        if (str(find(series, str(chapter, "series_id")), "purchase_option").equals("must_purchase_entire_series")) {
            throw new Refusal(409, "this series is sold whole");
        }
        int tokens = user.get("tokens").getAsInt();
        // An unlocked or never-locked chapter costs nothing; the answer then carries the current
        // balance.
        if (locked(chapter, r)) {
            tokens = pay(user, chapter.get("token_cost").getAsInt());
            unlocked.computeIfAbsent(str(user, "id"), k -> new HashSet<>()).add(str(chapter, "id"));
        }
        return unlockAnswer("unlocked_chapter", tokens);
    }

    private JsonObject unlockSeries(JsonObject item, Request r) {
        JsonObject user = r.signedIn();
        // The full cost is charged on every call, whatever the user already unlocked.
        int tokens = pay(user, item.get("token_cost").getAsInt());
        Set<String> mine = unlocked.computeIfAbsent(str(user, "id"), k -> new HashSet<>());
        for (JsonObject chapter : chapters.values()) {
            if (str(chapter, "series_id").equals(str(item, "id"))) {
                mine.add(str(chapter, "id"));
            }
        }
        return unlockAnswer("unlocked_series", tokens);
    }
}
