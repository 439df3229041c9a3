// Stand-in for Mojang's auth server (a sign-in service), for io/Auth.kt: POST /validate answers 204 for
// a token it was started with and 403 with a ForbiddenOperationException for any other.
// Run: java stubs/mojang/MojangAuthServer.java <port, 0 for any> <valid token>...
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MojangAuthServer {
    public static void main(String[] args) throws Exception {
        List<String> tokens = List.of(args).subList(1, args.length);
        Pattern accessToken = Pattern.compile("\"accessToken\"\\s*:\\s*\"([^\"]*)\"");
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/validate", exchange -> {
            Matcher m = accessToken.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean valid = m.find() && tokens.contains(m.group(1));
            System.out.println("validate: " + (valid ? "valid" : "invalid"));
            if (valid) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = "{\"error\":\"ForbiddenOperationException\",\"errorMessage\":\"Invalid token\"}".getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                exchange.sendResponseHeaders(403, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Mojang auth stand-in listening on " + server.getAddress().getPort());
    }
}
