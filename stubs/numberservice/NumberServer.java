// A stand-in for the app's number service, which can't be reached from here: a small HTTP
// server on this machine that does its work for real.
//   GET  /numbers   the number list as the JSON array that JsonClass imports
//                   (id, phone, data, company; phone as digits without "+", data "TxCx":
//                   T the type, "1" spam, "3" unclear, "5" safe, C the category 1..8)
//   POST /report    form fields phone, type, category, comment: puts or replaces the number
//   POST /blocked   form fields phone, timestamp: counts a blocked call for the number
// It starts from a seed list (stubs/seed.json). Run: java stubs/numberservice/NumberServer.java [port] [seed]
package numberservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberServer {
    private final Map<String, Map<String, String>> numbers = new LinkedHashMap<>();
    private final Map<String, Integer> blocked = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Serves the seed list on the port (0: any free one) of 127.0.0.1. */
    public NumberServer(int port, String seed) throws IOException {
        Matcher entry = Pattern.compile("\\{([^}]*)}").matcher(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        while (entry.find()) {
            Map<String, String> fields = new LinkedHashMap<>();
            Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"([^\"]*)\"").matcher(entry.group(1));
            while (field.find()) fields.put(field.group(1), field.group(2));
            numbers.put(fields.get("phone"), fields);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/numbers", this::list);
        server.createContext("/report", this::report);
        server.createContext("/blocked", this::blocked);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The data ("TxCx") that the list serves for the phone, or null. */
    public synchronized String data(String phone) {
        Map<String, String> fields = numbers.get(phone);
        return fields == null ? null : fields.get("data");
    }

    public int blockedCount(String phone) {
        return blocked.getOrDefault(phone, 0);
    }

    private synchronized void list(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, String> fields : numbers.values()) {
            if (json.length() > 1) json.append(',');
            json.append('{');
            String separator = "";
            for (Map.Entry<String, String> field : fields.entrySet()) {
                json.append(separator).append('"').append(field.getKey()).append("\":\"")
                        .append(field.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
                separator = ",";
            }
            json.append('}');
        }
        answer(exchange, 200, json.append(']').toString());
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String phone = form.get("phone"), type = form.get("type");
        if (phone == null || !phone.matches("\\d+") || type == null || !type.matches("[135]")) {
            answer(exchange, 400, "phone and type (1, 3 or 5) are needed");
            return;
        }
        String category = form.getOrDefault("category", "0");
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("id", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("phone", phone);
        fields.put("data", type + "0" + (category.matches("[1-8]") ? category : "0") + "1");
        fields.put("company", "0");
        synchronized (this) {
            numbers.put(phone, fields);
        }
        answer(exchange, 200, "ok");
    }

    private void blocked(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String phone = form.get("phone");
        if (phone == null || phone.isEmpty() || form.get("timestamp") == null) {
            answer(exchange, 400, "phone and timestamp are needed");
            return;
        }
        blocked.merge(phone, 1, Integer::sum);
        answer(exchange, 200, "ok");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 && text.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        NumberServer server = new NumberServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/seed.json");
        System.out.println("Number service stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
