/*
 * Drives the client's whole cycle from the console. On start it loads the saved settings: if that
 * succeeds it asks the server's Config endpoint for updates, and if not it prompts for a URL and
 * activation code. Server replies return through the three callbacks, which chain the steps:
 * self-update or config refresh, then the database connection and log upload, then the EmptyData
 * check that picks how data is posted. The shared state is the static ValuesObject vo, created
 * once in main.
 */
package main.java.etax_departement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Main implements OnTaskConnect, InterfaceList.SendGet, InterfaceList.SendPost {

    /**
     * Relative to the working directory, which matches the plain config.dat name the writers use.
     */
    private static final String path_config = "./";

    static String typeEtax = "EtaxDepartement.jar";
    /**
     * Created in main before anything else runs; each static step and callback reads settings and
     * the database connection from it.
     */
    static ValuesObject vo;

    public static void main(String[] args) {
        vo = new ValuesObject();
        System.out.println("Version : " + Config.version);
        // A true result leads to the server config check; false leads to the activation prompt.
        boolean loaded = ValuesProperty.load();
        if (loaded) {
            checkDataConfig();
        } else {
            cek_auth();
        }
    }

    /**
     * Opens the database through vo and starts the upload with PostData.log only if a connection
     * results. The password is printed as **** rather than its value.
     */
    static void loadDb() {
        System.out.println(Config.version + ";" + vo.getDbClient() + ";" + vo.getUsrnmDb()
                + ";" + "****" + ";" + vo.getStringQueryDept() + ";" + vo.getIdClient());
        vo.setConn();
        if (vo.getConn() != null) {
            PostData.log();
        } else {
            System.out.println(Strings.failed_connect_database);
            ReadWriteFile.createLog(Strings.failed_connect_database);
        }
        ReadWriteFile.createLog("loadDb");
    }

    /**
     * Asks the server for this client's config; sendGet handles the reply.
     */
    private static void checkDataConfig() {
        String strUrl = Main.vo.getUrlServer() + "Config?npwp=" + vo.getIdClient();
        System.out.println(strUrl);
        ConnectHttp conHttp = new ConnectHttp();
        conHttp.sendGet(strUrl);
        ReadWriteFile.createLog("checkDataConfig");
    }

    /**
     * Called from sendPost after the log upload is acknowledged; its reply, handled in sendGet,
     * chooses between PostData.withDate and PostData.direct.
     */
    private static void checkEmptyData() {
        String strUrl = Main.vo.getUrlServer() + "EmptyData?npwp=" + vo.getIdClient();
        System.out.println(strUrl);
        ConnectHttp conHttp = new ConnectHttp();
        conHttp.sendGet(strUrl);
        ReadWriteFile.createLog("checkEmptyData");
    }

    static void cek_auth() {
        System.out.println("Silahkan masukkan url dan kode aktivasi : ");
        try {
            try (Scanner scan = new Scanner(System.in)) {
                String input = scan.next();
                // For example, the token srv/act&K1 gives url srv/act and kode K1, and the request
                // goes to srv/act?kode=K1. Input without & fails at parts[1] and ends in the catch
                // below.
                String[] parts = input.split("&");
                String url = parts[0];
                String kode = parts[1];
                ConnectHttp conHttp = new ConnectHttp();
                url = url + "?kode=" + kode;
                conHttp.call_me(url);
            }
        } catch (Exception e) {
            System.out.println("Pesan : Terdapat kesalahan dalam pengiriman data url/kode aktivasi ! Mohon untuk dicek kembali(1)");
            ReadWriteFile.createLog(e.toString());
        }
        ReadWriteFile.createLog("cek_auth");
    }

    @Override
    public void onTaskConnect(String result, int responseCode) {
        // Only the activation success tag with status 200 continues; other calls are ignored.
        if (responseCode == 200 && result.equalsIgnoreCase("call_me")) {
            // Loads the settings again now that call_me has written config.dat, and only then
            // opens the database.
            boolean loaded = ValuesProperty.load();
            if (loaded) {
                loadDb();
            } else {
                System.out.println(Strings.failed_json);
            }
        }
    }

    @Override
    public void sendGet(String result, int responseCode) {
        // Code 0 from a failed connection also lands here, which prints the failure text and
        // stops.
        if (responseCode != 200) {
            System.out.println(result);
            return;
        }
        try {
            System.out.println("checkConfig :" + result);
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            // Any value other than 1 is logged together with the raw reply and ends the chain.
            if (success != 1) {
                System.out.println(Strings.failed_json);
                ReadWriteFile.createLog(result);
                return;
            }
            String fungsi = jsonObject.getString("fungsi");
            if (fungsi.equalsIgnoreCase("krmDataJsonConfig")) {
                String message = jsonObject.getString("message");
                if (!message.equalsIgnoreCase("")) {
                    JSONObject jsonObject1 = new JSONObject(message);
                    Double verEtaxDept = jsonObject1.getDouble("ver_etax_dept");
                    // Unboxed numeric comparison: for example, a server value of 1.25 against 1.24
                    // triggers the update, while 1.24 or lower does not.
                    if (verEtaxDept > Config.version) {
                        String nameFile = vo.getPathRoot() + typeEtax;
                        String partFile = nameFile + ".part";
                        // The first download streams the file into the .part file in 1024-byte
                        // chunks; a failure is only logged.
                        try (BufferedInputStream in = new BufferedInputStream(new URL(vo.getUpdateUrlFile()).openStream()); FileOutputStream fileOutputStream = new FileOutputStream(partFile)) {
                            byte[] dataBuffer = new byte[1024];
                            int bytesRead;
                            while ((bytesRead = in.read(dataBuffer, 0, 1024)) != -1) {
                                fileOutputStream.write(dataBuffer, 0, bytesRead);
                            }
                        } catch (IOException e) {
                            ReadWriteFile.createLog(e.toString());
                        }
                        try {
                            // The file is fetched again into the .part file and then moved onto
                            // the jar name, so the jar is overwritten only once a full copy
                            // exists. Success exits so that the new jar can be started.
                            InputStream in = new URL(vo.getUpdateUrlFile()).openStream();
                            Files.copy(in, Paths.get(partFile), StandardCopyOption.REPLACE_EXISTING);
                            Files.move(Paths.get(partFile), Paths.get(nameFile), StandardCopyOption.REPLACE_EXISTING);
                            System.out.println("File has been updated. Please reopen app.");
                            System.exit(0);
                        } catch (IOException ex) {
                            ReadWriteFile.createLog(ex.toString());
                        }
                    }
                    String statConfig = jsonObject1.getString("stat_config");
                    // stat_config 1 asks for a fresh config; the old file must be deleted first
                    // because ConfigFile.create appends.
                    if (statConfig.equalsIgnoreCase("1")) {
                        String pathConfig = path_config + "config.dat";
                        File configFile = new File(pathConfig);
                        if (configFile.delete()) {
                            System.out.println("file have deleted");
                            ConfigFile.create(message);
                            ConnectHttp conHttp = new ConnectHttp();
                            String strUrl = Main.vo.getUrlServer() + "EditStatConfig";
                            // Reports the refresh to the server. The sendPost reply starts nothing
                            // further, and the return below skips loadDb.
                            conHttp.sendPost(strUrl, vo.getIdClient());
                            return;
                        }
                    }
                }
                // Reached when there is no update, no refresh flag, an empty message, or a
                // config.dat that could not be deleted.
                loadDb();
            } else if (fungsi.equalsIgnoreCase("krmDataJsonEmptyData")) {
                String message = jsonObject.getString("message");
                // An empty message selects PostData.direct; otherwise the message goes to
                // PostData.withDate.
                if (!message.equalsIgnoreCase("")) {
                    PostData.withDate(message);
                } else {
                    PostData.direct();
                }
            }

        } catch (JSONException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            ReadWriteFile.createLog(ex.toString());
        }
        ReadWriteFile.createLog("sendGet");
    }

    @Override
    public void sendPost(String result, int responseCode) {
        if (responseCode != 200) {
            System.out.println(result);
            return;
        }
        try {
            System.out.println("sendPost :" + result);
            JSONObject jsonObject = new JSONObject(result);
            int success = jsonObject.getInt("success");
            if (success != 1) {
                System.out.println(Strings.failed_json);
                return;
            }
            String fungsi = jsonObject.getString("fungsi");
            if (fungsi.equalsIgnoreCase("krmDataJsonEditStatConfig")) {
                return;
            } else if (fungsi.equalsIgnoreCase("krmDataJsonLog")) {
                checkEmptyData();
                return;
            }
            // Any other fungsi is treated as a finished data post and reported with the current
            // time and vo's table count.
            DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
            LocalDateTime now = LocalDateTime.now();
            String message = dtf.format(now) + ", berhasil dibaca " + vo.getCountTable() + " record";
            System.out.println(message + "\n");
            System.out.println("============================\n");

        } catch (JSONException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
            ReadWriteFile.createLog(ex.toString());
        }
        ReadWriteFile.createLog("sendPost");
    }
}
