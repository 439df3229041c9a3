// Stand-in for MineConnect's push server, which would forward notifications to phones: it prints one line
// for each POST that io/PushRequest.kt sends and answers 200 with a PushNotificationServerResponse.
// Run: java stubs/push/PushServer.java <port, 0 for any>
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|\\[([^\\]]*)\\])").matcher(json);
        return !m.find() ? null : m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static long count(String list) {
        return list == null ? 0 : list.chars().filter(c -> c == '"').count() / 2;
    }

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("push: " + field(json, "category") + " | " + field(json, "header") + " | " + field(json, "message")
                    + " | iOS tokens: " + count(field(json, "first")) + " | Android tokens: " + count(field(json, "second")));
            byte[] body = "{\"code\":200,\"status\":\"sent\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("Push stand-in listening on " + server.getAddress().getPort());
    }
}
