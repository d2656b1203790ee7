/*
 * Loads ./config.dat as Java properties, Base64-decodes the entries it needs and copies them into
 * the shared Main.vo, returning whether loading succeeded. It has to run before anything that
 * reads those values, such as opening the database connection or posting data.
 */
package main.java.etax_departement;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Properties;

public class ValuesProperty {
    static boolean load(){
        Properties prop = new Properties();
        String path = "./config.dat";
        try {
            // The path is relative to the working directory; a missing file lands in the catch
            // branch and load returns false.
            FileInputStream file = new FileInputStream(path);
            prop.load(file);
            file.close();
            String databaseClient = prop.getProperty("database_client");
            String intervalProcess = prop.getProperty("interval_process");
            String idClient = prop.getProperty("id_client");
            String kodeJenisPajak = prop.getProperty("kd_jenispajak");
            String lastIdDatabase = prop.getProperty("last_id_database");
            String namaWp = prop.getProperty("nama_wp");
            String password = prop.getProperty("password");
            String pathCsv = prop.getProperty("path_csv");
            String stringQuery = prop.getProperty("string_query");
            String urlServer = prop.getProperty("url_server");
            String username = prop.getProperty("username");
            String stringQueryDept = prop.getProperty("string_query_dept");
            String tipeDb = prop.getProperty("tipe_db");

            // config values are stored Base64-encoded
            String dec_nama_wp = new String(Base64.getDecoder().decode(namaWp));
            // Decoded bytes become text through the platform default charset, so non-ASCII values
            // depend on the machine's setting.
            String dec_database_client = new String(Base64.getDecoder().decode(databaseClient));
            String dec_username_database =  new String(Base64.getDecoder().decode(username));
            String dec_password =new String(Base64.getDecoder().decode(password));
            String dec_string_query =new String(Base64.getDecoder().decode(stringQuery));
            String dec_string_query_dept =new String(Base64.getDecoder().decode(stringQueryDept));
            //tipe db
            String dec_tipe_db = new String(Base64.getDecoder().decode(tipeDb));
            String dec_path_csv = new String(Base64.getDecoder().decode(pathCsv));
            String dec_id_client = new String(Base64.getDecoder().decode(idClient));
            String dec_url_server = new String(Base64.getDecoder().decode(urlServer));
            
            Main.vo.setDbClient(dec_database_client);
            Main.vo.setIdClient(dec_id_client);
            Main.vo.setNmWp(dec_nama_wp);
            Main.vo.setPwd(dec_password);
            Main.vo.setStringQuery(dec_string_query);
            Main.vo.setStringQueryDept(dec_string_query_dept);
            Main.vo.setTipeDb(dec_tipe_db);
            // The decoded path_csv entry is stored as the root path.
            Main.vo.setPathRoot(dec_path_csv);
            Main.vo.setUrlServer(dec_url_server);
            Main.vo.setUsrnmDb(dec_username_database);
            // Only the first 30 characters of the decoded server URL serve as the base for the
            // update file URL, and setUpdateUrlFile then appends the jar path.
            Main.vo.setUpdateUrlFile(dec_url_server.substring(0, 30));
            // true is returned only after every value has been stored in Main.vo.
            return true;
        } catch (IOException | NumberFormatException e) {
            System.out.println("File "+path+" tidak ditemukan !");
            return false;
        }
        
    }
}
