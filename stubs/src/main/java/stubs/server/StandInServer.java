// Stand-in for the device-management server the main app reports check-ins/check-outs to and downloads its files from.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * On 127.0.0.1, a free port. POST of a report ({"DeviceId":..,"ActionEvent":[events]}) or of a single event (an
 * object with "ActionType", as the check-out sends) answers ReturnCode "0"; any other body answers "12001", an error
 * code the app handles. GET answers the file of the path's last name under filesDir with its Content-Length
 * (the app's HttpClient takes no chunked reply), or 404. Every request is recorded.
 */
public class StandInServer {
    public static class Request {
        public final String method;
        public final String path;
        public final String body;

        Request(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final File filesDir;
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();

    private StandInServer(File filesDir) throws IOException {
        this.filesDir = filesDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(File filesDir) {
        try {
            return new StandInServer(filesDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public List<Request> requests() {
        return requests;
    }

    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(new Request(method, path, body));

        if ("POST".equals(method)) {
            String code = isReport(body) ? "0" : "12001";
            send(exchange, 200, ("{\"ResponseValue\":[{\"ReturnCode\":\"" + code + "\"}]}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(filesDir, new File(path).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static boolean isReport(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (!json.has("DeviceId")) {
                return json.has("ActionType");
            }
            JSONArray events = json.getJSONArray("ActionEvent");
            for (int i = 0; i < events.length(); i++) {
                if (!events.getJSONObject(i).has("ActionType")) {
                    return false;
                }
            }
            return events.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    /** A fixed length, so the reply carries Content-Length (an empty one has no body). */
    private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
