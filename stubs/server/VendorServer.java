/*
 * Stand-in for RedGreen's vendor server, which cannot be had here: a small HTTP server (JDK only) that
 * serves every path the app calls, with the request and response shapes the app's code writes and
 * parses, working from the data files in this folder. "Mail" goes to outbox.txt in this folder; what
 * the statistics posts carry goes to received.txt. Run it alone with
 *     java stubs/server/VendorServer.java 8090
 * and point the app at it with the JVM setting -Dredgreen.server=http://127.0.0.1:8090/
 */
package server;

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
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer {

    private static final String API = "/redgreen-api-v2/api/";
    private static final Pattern STRING_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Path folder;
    private final HttpServer http;
    /** Tokens issued, by imei. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** One-time codes waiting for verifyOTP, by e-mail and PIN. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();

    public VendorServer(Path folder, int port) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        VendorServer server = new VendorServer(Paths.get(System.getProperty("stubs.dir", "stubs/server")), port);
        server.start();
        System.out.println("Vendor server stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * For the app's tests and start: the stand-in at the port of the redgreen.server setting, started
     * once per JVM (a second start finds the port taken by the first and leaves it serving).
     */
    public static void startForSetting() throws IOException {
        int port = java.net.URI.create(System.getProperty("redgreen.server")).getPort();
        try {
            new VendorServer(Paths.get("stubs/server"), port).start();
        } catch (java.net.BindException alreadyServing) {
            // started earlier in this JVM
        }
    }

    public void start() {
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        try {
            if (path.startsWith(API)) {
                api(exchange, path.substring(API.length()), body);
            } else if (path.equals("/appmanager/getAllApps")) {
                send(exchange, 200, "{\"response\":" + fraudAppsAmong(body) + "}");
            } else if (path.startsWith("/2020wallet-api_qa/api/user/")) {
                otp(exchange, path.substring("/2020wallet-api_qa/api/user/".length()).split("/"));
            } else if (path.equals("/vendor-api/rest/user/applock")) {
                forgotPin(exchange, body);
            } else if (path.equals("/CentralUtility/getAppsInfo")) {
                send(exchange, 200, data("recommended-apps.json"));
            } else {
                send(exchange, 404, "{\"message\":\"no such path\"}");
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"message\":\"" + e + "\"}");
        }
    }

    private void api(HttpExchange exchange, String path, String body) throws IOException {
        switch (path) {
            case "common/token": {
                String imei = field(body, "imei");
                String token = tokens.computeIfAbsent(imei == null ? "" : imei, k -> UUID.randomUUID().toString());
                send(exchange, 200, "{\"status\":\"success\",\"token\":\"" + token + "\"}");
                return;
            }
            case "common/forgotpin":
                forgotPin(exchange, body);
                return;
            case "common/feedback/getquations":
                send(exchange, 200, data("feedback-questions.json"));
                return;
            case "common/uninstall/getquations":
                send(exchange, 200, data("uninstall-questions.json"));
                return;
            default:
                if ("POST".equals(exchange.getRequestMethod()) && (path.startsWith("redgeen/") || path.startsWith("common/"))) {
                    keep(path, body);
                    send(exchange, 200, "{\"status\":\"success\"}");
                } else {
                    send(exchange, 404, "{\"message\":\"no such path\"}");
                }
        }
    }

    /** loginUser/{email}/{pin} makes and mails a code; verifyOTP/{email}/{pin}/{otp} checks it. */
    private void otp(HttpExchange exchange, String[] parts) throws IOException {
        if (parts.length == 3 && parts[0].equals("loginUser")) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            otps.put(parts[1] + "/" + parts[2], code);
            mail(parts[1], "Your RedGreen verification code is " + code);
            send(exchange, 200, "{\"status\":\"success\",\"message\":\"code sent\"}");
        } else if (parts.length == 4 && parts[0].equals("verifyOTP")) {
            boolean ok = parts[3].equals(otps.get(parts[1] + "/" + parts[2]));
            if (ok) {
                otps.remove(parts[1] + "/" + parts[2]);
            }
            send(exchange, 200, "{\"status\":\"" + (ok ? "success" : "failure") + "\",\"message\":\""
                    + (ok ? "verified" : "wrong code") + "\"}");
        } else {
            send(exchange, 404, "{\"message\":\"no such path\"}");
        }
    }

    /** {"imei","mail","pin"}: pin "0" makes, mails and returns a six-digit code; a real PIN is mailed. */
    private void forgotPin(HttpExchange exchange, String body) throws IOException {
        String mail = field(body, "mail");
        String pin = field(body, "pin");
        if (mail == null || mail.isEmpty() || pin == null) {
            send(exchange, 400, "{\"message\":\"mail and pin are needed\"}");
        } else if (pin.equals("0")) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            mail(mail, "Your RedGreen reset code is " + code);
            send(exchange, 200, "{\"message\":\"" + code + "\"}");
        } else {
            mail(mail, "Your RedGreen App Lock PIN is " + pin);
            send(exchange, 200, "{\"message\":\"mail sent\"}");
        }
    }

    /**
     * The posted [{"appName","packageName"}] that are on the fraud list, as Response_New objects; the
     * app posts empty names, so a flagged app is named by its package (the app keeps one row a name).
     */
    private String fraudAppsAmong(String body) throws IOException {
        List<String> fraud = fraudList();
        StringBuilder json = new StringBuilder("[");
        Matcher object = Pattern.compile("\\{[^}]*\\}").matcher(body);
        int id = 0;
        while (object.find()) {
            String pkg = field(object.group(), "packageName");
            if (pkg != null && fraud.contains(pkg)) {
                String name = field(object.group(), "appName");
                json.append(id++ > 0 ? "," : "").append("{\"appId\":\"").append(fraud.indexOf(pkg) + 1)
                        .append("\",\"appName\":\"").append(name == null || name.isEmpty() ? pkg : name)
                        .append("\",\"packageName\":\"").append(pkg).append("\"}");
            }
        }
        return json.append("]").toString();
    }

    private List<String> fraudList() throws IOException {
        List<String> list = new ArrayList<>();
        for (String line : Files.readAllLines(folder.resolve("fraud-packages.txt"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                list.add(line.trim());
            }
        }
        return list;
    }

    private String data(String name) throws IOException {
        return new String(Files.readAllBytes(folder.resolve(name)), StandardCharsets.UTF_8);
    }

    private synchronized void mail(String to, String text) throws IOException {
        append("outbox.txt", "To: " + to + "\n" + text + "\n\n");
    }

    private synchronized void keep(String path, String body) throws IOException {
        append("received.txt", path + " " + body.replace('\n', ' ') + "\n");
    }

    private void append(String name, String text) throws IOException {
        Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String field(String json, String name) {
        Matcher m = STRING_FIELD.matcher(json);
        while (m.find()) {
            if (m.group(1).equals(name)) {
                return m.group(2);
            }
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
