package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Stand-in for the app's server, which can't be had here: plain HTTP on a loopback port. It takes
 * the Base64 text/plain body that RestClient posts, a JSON object with method_name (and question_id
 * for some methods), and answers {"status", "message", "result"} from a data file (stubs/data.json
 * unless another is given). The data file holds one list per method; a method it has no list for
 * is unknown. second_question's list holds every question with its category and answer:
 * first_question counts them per category, second_question and details_answer pick from it.
 * Run alone: java server.AppServer [data file] [port].
 */
public class AppServer {

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;

    public AppServer(Path dataFile, int port) throws IOException {
        data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject request = gson.fromJson(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8), JsonObject.class);
            byte[] reply = gson.toJson(answer(request)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private JsonObject answer(JsonObject request) {
        String method = request.has("method_name") ? request.get("method_name").getAsString() : "";
        String id = request.has("question_id") ? request.get("question_id").getAsString() : "";
        JsonArray rows = data.getAsJsonArray(method.equals("details_answer") ? "second_question" : method);
        JsonObject reply = new JsonObject();
        if (rows == null) {
            reply.addProperty("status", "false");
            reply.addProperty("message", "Unknown method: " + method);
            return reply;
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject().deepCopy();
            if (method.equals("first_question")) {
                row.addProperty("post_count", questionsIn(row.get("id").getAsString()));
            } else if (method.equals("second_question") || method.equals("details_answer")) {
                boolean second = method.equals("second_question");
                if (!row.get(second ? "category" : "id").getAsString().equals(id)) {
                    continue;
                }
                row.remove("category");
                row.remove(second ? "answer" : "question");
            }
            result.add(row);
        }
        reply.addProperty("status", "true");
        reply.addProperty("message", result.size() + " found");
        reply.add("result", result);
        return reply;
    }

    private int questionsIn(String category) {
        int count = 0;
        JsonArray questions = data.getAsJsonArray("second_question");
        for (int i = 0; questions != null && i < questions.size(); i++) {
            if (questions.get(i).getAsJsonObject().get("category").getAsString().equals(category)) {
                count++;
            }
        }
        return count;
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(Paths.get(args.length > 0 ? args[0] : "stubs/data.json"), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("App server stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
