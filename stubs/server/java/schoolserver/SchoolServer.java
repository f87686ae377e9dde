package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * Stand-in for the school's server, which is not to be had here. It holds the school's data in
 * memory, seeded from {@code school.json} beside it, and answers the app's JSON calls
 * ({@code POST /api/<name>}, handlers registered by the {@code *Calls} classes) from that data and
 * the request. Files under {@code files/} and the files uploaded to it are served by their path.
 */
public class SchoolServer {

    /** One JSON call: the request body in, the response body out. */
    public interface Handler {
        JsonObject handle(JsonObject request, JsonObject user) throws Exception;
    }

    /** A call that reads the raw request body (a multipart upload) and answers text, or null to refuse. */
    public interface RawHandler {
        String handle(String contentType, byte[] body) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Path HOME = Paths.get(System.getProperty("schoolserver.home", "stubs/server"));

    final JsonObject data;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, Handler> openHandlers = new HashMap<>();
    private final Map<String, RawHandler> rawHandlers = new HashMap<>();
    /** Signed-in users by their token. */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    /** Uploaded files by their path below the server root. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer http;

    public SchoolServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(HOME.resolve("school.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        AccountCalls.register(this);
        DashboardCalls.register(this);
        PeopleCalls.register(this);
        NoticeCalls.register(this);
        HomeworkCalls.register(this);
        DetailCalls.register(this);
        NotificationCalls.register(this);
        PerformanceCalls.register(this);
    }

    /** Registers a call that needs a signed-in user's token. */
    void on(String name, Handler handler) {
        handlers.put(name, handler);
    }

    /** Registers a call that goes without a token. */
    void open(String name, Handler handler) {
        openHandlers.put(name, handler);
    }

    /** Registers a call that goes without a token and reads the raw request body. */
    void raw(String name, RawHandler handler) {
        rawHandlers.put(name, handler);
    }

    public SchoolServer start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::serve);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL the app is pointed at, with a trailing slash. */
    public String url() {
        return "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            // a target that starts with "//" parses as an authority and a path: both make the path
            String path = (exchange.getRequestURI().getAuthority() == null ? "" : "/" + exchange.getRequestURI().getAuthority())
                    + exchange.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                serveCall(exchange, path.substring(5));
            } else if (exchange.getRequestMethod().equals("PUT")) {
                files.put(path.substring(1), readAll(exchange.getRequestBody()));
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                serveFile(exchange, path.replaceFirst("^/+", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void serveCall(HttpExchange exchange, String name) throws Exception {
        if (rawHandlers.containsKey(name)) {
            String answer;
            synchronized (data) {
                answer = rawHandlers.get(name).handle(exchange.getRequestHeaders().getFirst("Content-Type"),
                        readAll(exchange.getRequestBody()));
            }
            sendText(exchange, answer == null ? 400 : 200, answer == null ? "refused" : answer);
            return;
        }
        Handler handler = openHandlers.get(name);
        JsonObject user = null;
        if (handler == null) {
            handler = handlers.get(name);
            if (handler == null) {
                sendText(exchange, 404, "no call " + name);
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            user = token == null ? null : sessions.get(token);
            if (user == null) {
                sendText(exchange, 401, "not signed in");
                return;
            }
        }
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject request = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject response;
        synchronized (data) {
            response = handler.handle(request, user);
        }
        send(exchange, 200, "application/json", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] content = files.get(path);
        Path file = HOME.resolve("files").resolve(path).normalize();
        if (content == null && file.startsWith(HOME.resolve("files")) && Files.isRegularFile(file)) {
            content = Files.readAllBytes(file);
        }
        if (content == null) {
            sendText(exchange, 404, "no file " + path);
            return;
        }
        String type = path.endsWith(".html") ? "text/html" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, content);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- helpers for the calls ----

    /** A new session token for the user. */
    String signIn(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement row : table(table)) {
            if (test.test(row.getAsJsonObject())) {
                rows.add(row.getAsJsonObject());
            }
        }
        return rows;
    }

    /** The first row whose key holds the value (compared as text), or null. */
    public JsonObject find(String table, String key, Object value) {
        List<JsonObject> rows = where(table, row -> text(row, key).equals(String.valueOf(value)));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** One more than the largest number under the key in the table. */
    int nextId(String table, String key) {
        int max = 0;
        for (JsonElement row : table(table)) {
            max = Math.max(max, row.getAsJsonObject().get(key).getAsInt());
        }
        return max + 1;
    }

    /**
     * The rows of the table that pass the test, newest first by the id under idKey, after the id in
     * the request's ChunkStart (-1: from the newest), at most ChunkSize of them.
     */
    List<JsonObject> page(String table, String idKey, JsonObject request, Predicate<JsonObject> test) {
        int start = number(request, "ChunkStart", -1);
        int size = number(request, "ChunkSize", 20);
        List<JsonObject> rows = where(table, row -> test.test(row) && (start <= 0 || number(row, idKey, 0) < start));
        rows.sort((a, b) -> number(b, idKey, 0) - number(a, idKey, 0));
        return new ArrayList<>(rows.subList(0, Math.min(size, rows.size())));
    }

    /** The date in the text, or null when it is empty or does not follow the pattern. */
    static Date date(String pattern, String text) {
        try {
            return text.trim().isEmpty() ? null : new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int number(JsonObject object, String key, int otherwise) {
        try {
            return Integer.parseInt(text(object, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }

    static JsonObject success(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("Status", "Success");
        response.addProperty("Message", message);
        return response;
    }

    static JsonObject failure(String message) {
        JsonObject response = new JsonObject();
        response.addProperty("Status", "Failed");
        response.addProperty("Message", message);
        return response;
    }

    /** Starts the server: {@code SchoolServer [port]}, 8080 by default, on this machine only. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SchoolServer server = new SchoolServer().start("127.0.0.1", port);
        System.out.println("school server at " + server.url());
    }
}
