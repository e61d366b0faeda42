// Stand-in for the price data server: serves one JSON file at the path of MainActivity's data URL.
// Usage: java stubs/PriceServer.java PORT FILE
// The app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PriceServer {
    static final String PATH = "/api/ducatsorplat/v2/ItemPriceData.json";

    public static void main(String[] args) throws IOException {
        final byte[] body = Files.readAllBytes(Paths.get(args[1]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestMethod().equals("GET")
                        && exchange.getRequestURI().getPath().equals(PATH);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                }
                exchange.close();
            }
        });
        server.start();
        System.out.println("Serving " + args[1] + " at " + PATH + " on port " + args[0]);
    }
}
