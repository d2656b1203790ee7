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
            byte[] decodedBytes_nama_wp = Base64.getDecoder().decode(namaWp);
            byte[] decodedBytes_database_client = Base64.getDecoder().decode(databaseClient);
            byte[] decodedBytes_username_database = Base64.getDecoder().decode(username);
            byte[] decodedBytes_password = Base64.getDecoder().decode(password);
            byte[] decodedBytes_path_csv = Base64.getDecoder().decode(pathCsv);
            byte[] decodedBytes_string_query = Base64.getDecoder().decode(stringQuery);
            byte[] decodedBytes_string_query_dept = Base64.getDecoder().decode(stringQueryDept);
            byte[] decodedBytes_tipe_db = Base64.getDecoder().decode(tipeDb);
            byte[] decodedBytes_id_client = Base64.getDecoder().decode(idClient);
            byte[] decodedBytes_url_server = Base64.getDecoder().decode(urlServer);

            String dec_nama_wp = new String(decodedBytes_nama_wp);
            String dec_database_client = new String(decodedBytes_database_client);
            String dec_username_database =  new String(decodedBytes_username_database);
            String dec_password =new String(decodedBytes_password);
            String dec_string_query =new String(decodedBytes_string_query);
            String dec_string_query_dept =new String(decodedBytes_string_query_dept);
            //tipe db
            String dec_tipe_db = new String(decodedBytes_tipe_db);
            String dec_path_csv = new String(decodedBytes_path_csv);
            String dec_id_client = new String(decodedBytes_id_client);
            String dec_url_server = new String(decodedBytes_url_server);
            
            Main.vo.setDbClient(dec_database_client);
            Main.vo.setIdClient(dec_id_client);
            Main.vo.setNmWp(dec_nama_wp);
            Main.vo.setPwd(dec_password);
            Main.vo.setStringQuery(dec_string_query);
            Main.vo.setStringQueryDept(dec_string_query_dept);
            Main.vo.setTipeDb(dec_tipe_db);
            Main.vo.setPathRoot(dec_path_csv);
            Main.vo.setUrlServer(dec_url_server);
            Main.vo.setUsrnmDb(dec_username_database);
            Main.vo.setUpdateUrlFile(dec_url_server.substring(0, 30));
            return true;
        } catch (IOException | NumberFormatException e) {
            System.out.println("File "+path+" tidak ditemukan !");
            return false;
        }
        
    }
}
