// Stands in for the licence server of Label Design And Print, which cannot be had here.
// It ALWAYS refuses: every route answers {"status":false,"message":"..."} and never returns a
// registration, licence or device that the app could store, so every licence check stays in force.
//
// Run:   java stubs/LicenseServer.java <port>        (listens on 127.0.0.1:<port>)
// Then point Globals.app_Lic_Base_URL at http://127.0.0.1:<port> (system property lic.base.url).
// Tests may call LicenseServer.start(port) in-process and stop the returned server.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LicenseServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in (always refuses) on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port) and returns it; stop it with stop(0). */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String message = refusal(query.get("route"), form);
            byte[] body = ("{\"status\":false,\"message\":\"" + message + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The refusal message of each route the app calls. */
    static String refusal(String route, Map<String, String> form) {
        if (route == null) return "Unknown route";
        switch (route) {
            case "api/license_product_3/get_detail": return "Invalid registration code";
            case "api/company_detail/get_license_product": return "No product available";
            case "api/company_detail/registration": return "Registration refused";
            case "api/license_product_1/device_login":
                // "0" lets the app offer to log out the other device; its retry sends "1".
                return "0".equals(form.get("default_logout")) ? "Purchase more device" : "Login refused";
            case "api/license_product_3/get_device_details": return "Device not active";
            case "api/license_product_3/get_device_detail": return "No device found";
            case "api/license_product_1/device_logout": return "Device logout refused";
            case "api/license_product_3/last_background_service": return "Device not found";
            default: return "Unknown route";
        }
    }

    /** Parses a query string or an x-www-form-urlencoded body. */
    static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
