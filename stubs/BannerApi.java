// Stand-in for the banner API server (numerology-api.example), which can't be had here: run with the JDK
// alone, `java stubs/BannerApi.java stubs/banners.txt 8080`, it listens on 127.0.0.1 and answers
// GET /bannerapp/api_v1/banners/list with {"data":{"banners":[...]}} built afresh from the banners file
// (one banner a line: banner_id banner_image banner_link), and any other path with a 404 and a JSON message.
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

public class BannerApi {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            int status = 404;
            String body = "{\"message\":\"No such path: " + exchange.getRequestURI().getPath() + "\"}";
            if (exchange.getRequestURI().getPath().equals("/bannerapp/api_v1/banners/list")) {
                status = 200;
                body = Files.readAllLines(Path.of(args[0])).stream().filter(line -> !line.isBlank())
                        .map(line -> line.trim().split("\\s+"))
                        .map(b -> String.format("{\"banner_id\":\"%s\",\"banner_image\":\"%s\",\"banner_link\":\"%s\"}", b[0], b[1], b[2]))
                        .collect(Collectors.joining(",", "{\"data\":{\"banners\":[", "]}}"));
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("Banner API on http://127.0.0.1:" + args[1] + "/");
    }
}
