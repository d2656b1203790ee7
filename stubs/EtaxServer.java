// Stand-in for the regional e-tax server, which can't be had here. It answers only the calls that
// EtaxDepartement makes, from its settings file (stubs/etax.properties), read again at every call.
// Start: java -cp target/EtaxDepartement.jar stubs/EtaxServer.java stubs/etax.properties
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;
import org.json.JSONArray;
import org.json.JSONObject;

public class EtaxServer {

    static final String[] VALUES = {"nama_wp", "kode_aktivasi", "last_id_database", "kd_jenispajak", "id_client", "username",
        "password", "database_client", "interval_process", "path_csv", "string_query", "string_query_dept", "tipe_db", "url_server"};
    static Path settings;

    public static void main(String[] args) throws IOException {
        settings = Path.of(args[0]);
        URI url = URI.create(load().getProperty("url_server"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
        server.createContext("/", EtaxServer::handle);
        server.start();
        System.out.println("e-tax server stand-in on " + url);
    }

    static Properties load() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(settings)) {
            p.load(r);
        }
        return p;
    }

    static void handle(HttpExchange ex) throws IOException {
        Properties p = load();
        String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body);
        String arg = body.startsWith("parameter=") ? body.substring(10) : query == null ? "" : query.substring(query.indexOf('=') + 1);
        boolean known = arg.equals(p.getProperty("id_client"));
        JSONObject config = new JSONObject();
        for (String key : VALUES) {
            config.put(key, p.getProperty(key, ""));
        }
        JSONObject out;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "Aktivasi":
                out = arg.equals(p.getProperty("kode_aktivasi")) ? config.put("pesan", "1") : new JSONObject().put("pesan", "0");
                break;
            case "Config":
                config.put("ver_etax_dept", p.getProperty("ver_etax_dept")).put("stat_config", p.getProperty("stat_config"));
                out = answer(known, "krmDataJsonConfig", config.toString());
                break;
            case "EditStatConfig":
                if (known) {
                    Files.writeString(settings, Files.readString(settings).replaceAll("(?m)^stat_config=.*$", "stat_config=0"));
                }
                out = answer(known, "krmDataJsonEditStatConfig", "");
                break;
            case "Log":
                JSONObject visit = new JSONArray(arg).getJSONObject(0);
                System.out.println("Log: " + visit.getString("nama_wp") + " (" + visit.getString("npwp") + ")");
                out = answer(true, "krmDataJsonLog", "");
                break;
            case "EmptyData":
                out = answer(known, "krmDataJsonEmptyData", p.getProperty("tanggal", ""));
                break;
            case "Sqlserver":
                JSONArray rows = new JSONArray(arg.replace("/and/", "&"));
                StringBuilder lines = new StringBuilder();
                for (int i = 0; i < rows.length(); i++) {
                    lines.append(rows.getJSONObject(i)).append('\n');
                }
                System.out.print(lines);
                Files.writeString(Path.of(p.getProperty("file_data")), lines, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                out = answer(true, "krmDataJsonSqlserver", rows.length() + " record");
                break;
            case "EtaxDepartement.jar":
                send(ex, Files.readAllBytes(Path.of(p.getProperty("file_update"))));
                return;
            default:
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    static JSONObject answer(boolean success, String fungsi, String message) {
        return new JSONObject().put("success", success ? 1 : 0).put("fungsi", fungsi).put("message", message);
    }

    static void send(HttpExchange ex, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
