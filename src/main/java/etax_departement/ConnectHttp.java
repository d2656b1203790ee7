/*
 * Performs the program's three HTTP exchanges with the tax server and hands the results back to
 * Main. sendGet and sendPost read the whole body and pass it, with the status code, to the
 * matching callback on a fresh Main instance, where the reply is parsed and the next step is
 * chosen. call_me handles activation itself: it parses the JSON reply and writes config.dat. It
 * then either signals success through onTaskConnect or sends the user back to Main.cek_auth to try
 * again.
 */
package main.java.etax_departement;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class ConnectHttp {

    /**
     * Sent as the User-Agent header on every request from this class.
     */
    private final String USER_AGENT = "Mozilla/5.0";

    /**
     * Each call builds a new Main, whose callbacks work on Main's static state, so using a fresh
     * instance loses nothing.
     */
    void sendGet(String urlServer) {
        Main http = new Main();
        try {
            URL obj = new URL(urlServer);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();

            // optional default is GET
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            // The status is read before the body; for error statuses getInputStream throws, so
            // control goes to the catch instead of delivering the error body.
            int responseCode = con.getResponseCode();
            StringBuilder response;
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                response = new StringBuilder();

                // readLine drops line terminators, so a multi-line body arrives as one joined
                // string; JSON parsing still works on it.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
            http.sendGet(response.toString(), responseCode);
        } catch (IOException e) {
            // Any I/O failure, including an error status, reaches Main as the failed-connection
            // text with code 0, which Main.sendGet prints before stopping.
            http.sendGet(Strings.failed_connect_server, 0);
        }
    }

    /**
     * Posts the message as the value of a form field named parameter and passes the reply to
     * Main.sendPost.
     */
    void sendPost(String url, String message) {
        Main http = new Main();
        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("User-Agent", USER_AGENT);
            con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            String urlParameters = "parameter="+message;
            // Must be set before getOutputStream, or the connection will not provide a request
            // body.
            con.setDoOutput(true);
            try (DataOutputStream wr = new DataOutputStream(con.getOutputStream())) {
                wr.writeBytes(urlParameters);
                wr.flush();
            }
            // Reading the status after the body is written completes the request.
            int responseCode = con.getResponseCode();
            StringBuilder response;
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
            http.sendPost(response.toString(), responseCode);

        } catch (IOException ex) {
            // On failure nothing is passed to Main, so no later step of the upload chain starts
            // from this request.
            Logger.getLogger(ConnectHttp.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Activation request: the URL already carries the ?kode= part added by Main.cek_auth. The
     * reply must be JSON whose pesan field is "1" for the configuration to be written.
     */
    void call_me(String url){
        Main http = new Main();

        try {
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("User-Agent", USER_AGENT);
            int responseCode = con.getResponseCode();
            System.out.println("Response Code : " + responseCode);
            StringBuilder response;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                String inputLine;
                response = new StringBuilder();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
            }
            // A non-JSON body or a missing pesan throws JSONException, which goes to the shared
            // catch and shows the prompt again.
            JSONObject myResponse = new JSONObject(response.toString());
            String pesan = myResponse.getString("pesan");
            if(pesan.equalsIgnoreCase("1")) {
                // Every field is read before the file is opened, so a missing key stops the method
                // before anything is written.
                String nama_wp = Base64.getEncoder().encodeToString(myResponse.getString("nama_wp").getBytes());
                if (nama_wp.isEmpty()) nama_wp = "";
                String kode_aktivasi = Base64.getEncoder().encodeToString(myResponse.getString("kode_aktivasi").getBytes());
                if (kode_aktivasi.isEmpty()) kode_aktivasi = "";
                String last_id_database = Base64.getEncoder().encodeToString(myResponse.getString("last_id_database").getBytes());
                if (last_id_database.isEmpty()) last_id_database = "";
                String kd_jenispajak = Base64.getEncoder().encodeToString(myResponse.getString("kd_jenispajak").getBytes());
                if (kd_jenispajak.isEmpty()) kd_jenispajak = "";
                String id_client = Base64.getEncoder().encodeToString(myResponse.getString("id_client").getBytes());
                if (id_client.isEmpty()) id_client = "";
                String username = Base64.getEncoder().encodeToString(myResponse.getString("username").getBytes());
                if (username.isEmpty()) username = "";
                String password = Base64.getEncoder().encodeToString(myResponse.getString("password").getBytes());
                if (password.isEmpty()) password = "";
                String database_client = Base64.getEncoder().encodeToString(myResponse.getString("database_client").getBytes());
                if (database_client.isEmpty()) database_client = "";
                String interval_process = Base64.getEncoder().encodeToString(myResponse.getString("interval_process").getBytes());
                if (interval_process.isEmpty()) interval_process = "";
                String path_csv = Base64.getEncoder().encodeToString(myResponse.getString("path_csv").getBytes());
                if (path_csv.isEmpty()) path_csv = "";
                String string_query = Base64.getEncoder().encodeToString(myResponse.getString("string_query").getBytes());
                if (string_query.isEmpty()) string_query = "";
                String string_query_dept = Base64.getEncoder().encodeToString(myResponse.getString("string_query_dept").getBytes());
                if (string_query_dept.isEmpty()) string_query_dept = "";
                String tipe_db = Base64.getEncoder().encodeToString(myResponse.getString("tipe_db").getBytes());
                if (tipe_db.isEmpty()) tipe_db = "";
                String url_server = Base64.getEncoder().encodeToString(myResponse.getString("url_server").getBytes());
                if (url_server.isEmpty()) url_server = "";
                // Appends the same fourteen key=Base64 lines, in the same order, as
                // ConfigFile.create; nothing here deletes an existing config.dat first.
                try (PrintWriter p = new PrintWriter(new FileOutputStream("config.dat",true)) ) {
                    p.println("last_id_database=" + last_id_database);
                    p.println("kd_jenispajak=" + kd_jenispajak);
                    p.println("id_client=" + id_client);
                    p.println("username=" + username);
                    p.println("database_client=" + database_client);
                    p.println("password=" + password);
                    p.println("interval_process=" + interval_process);
                    p.println("path_csv=" + path_csv);
                    p.println("string_query=" + string_query);
                    p.println("string_query_dept=" + string_query_dept);
                    p.println("tipe_db=" + tipe_db);
                    p.println("url_server=" + url_server);
                    p.println("kode_aktivasi=" + kode_aktivasi);
                    p.println("nama_wp=" + nama_wp);
                } catch (FileNotFoundException e) {
                }
                // Success path: Main.onTaskConnect acts only on code 200 with this "call_me" tag,
                // then reloads the settings and opens the database.
                http.onTaskConnect("call_me", responseCode);
            }else{
                System.out.println("Pesan : Terdapat kesalahan dalam pengiriman data url/kode aktivasi ! Mohon untuk dicek kembali");
                // Any pesan other than "1" restarts the prompt for the URL and activation code.
                Main.cek_auth();
            }
        } catch (IOException | JSONException e) {
            // Connection, HTTP-status and JSON failures all send the user back to the same prompt.
            System.out.println("Pesan : Terdapat kesalahan dalam pengiriman data url/kode aktivasi ! Mohon untuk dicek kembali");
            Main.cek_auth();
        }
    }
}
