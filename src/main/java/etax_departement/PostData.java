/*
 * Reads transaction rows from the client database and posts them as a JSON array to the configured
 * server, and also posts a small identification record. direct runs the stored department query as
 * is, while withDate runs the main query once for each date in a pipe-separated list and merges
 * every row into one array. Both map the same seven columns, turn nulls into "-", stamp each row
 * with the taxpayer name, id and app version, store the row count in Main.vo and post to the
 * server URL plus "Sqlserver". Every method reads its connection, queries and URLs from the shared
 * Main.vo, so those must be set first, and each ends by writing a fixed entry to the daily log
 * file.
 */
package main.java.etax_departement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostData {

    static void direct()
    {
        try {
            Statement myStmt = Main.vo.getConn().createStatement();
            // The department query is executed as stored, with no parameters bound.
            ResultSet myRs = myStmt.executeQuery(Main.vo.getStringQueryDept());
            int countTable = 0;
            JSONArray array = new JSONArray();
            while (myRs.next()) {
                JSONObject item = new JSONObject();
                // Each of the seven columns is read by name as a string, and a SQL NULL becomes
                // "-", so every object carries every key.
                String objectValue = (myRs.getString("tgl_transaksi")!=null)?myRs.getString("tgl_transaksi"):"-";
                item.put("tgl_transaksi", objectValue);
                objectValue = (myRs.getString("keterangan")!=null)?myRs.getString("keterangan"):"-";
                // Only the description is trimmed; the other values keep whatever spacing the
                // driver returns.
                item.put("keterangan", objectValue.trim());
                objectValue = (myRs.getString("jumlah")!=null)?myRs.getString("jumlah"):"-";
                item.put("jumlah", objectValue);
                objectValue = (myRs.getString("disc")!=null)?myRs.getString("disc"):"-";
                item.put("disc", objectValue);
                objectValue = (myRs.getString("harga")!=null)?myRs.getString("harga"):"-";
                item.put("harga", objectValue);
                objectValue = (myRs.getString("qty")!=null)?myRs.getString("qty"):"-";
                item.put("qty", objectValue);
                objectValue = (myRs.getString("kode_item")!=null)?myRs.getString("kode_item"):"-";
                item.put("kode_item", objectValue);
                // Taxpayer name, id and app version are the same on every row; the id goes under
                // key "npwpd" here, while log() sends it under "npwp".
                item.put("nama_wp", Main.vo.getNmWp());
                item.put("npwpd", Main.vo.getIdClient());
                item.put("versi_etax", Config.version);
                array.put(item);
                countTable++;
            }
            // The count is stored even when no rows came back, in which case the posted body is
            // "[]".
            Main.vo.setCountTable(countTable);
            // Every '&' in the serialized text, including any inside values, is rewritten before
            // sending, so a description "A & B" goes out as "A /and/ B".
            String modifArray = array.toString().replace("&","/and/");
            String urlServerSpesifik = Main.vo.getUrlServer() + "Sqlserver";
            System.out.println(modifArray+" "+urlServerSpesifik);
            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPost(urlServerSpesifik,modifArray);
        } catch (SQLException | JSONException e) {
            System.out.println(e.toString());
            System.out.println("Telah Terjadi Kesalahan !. Beberapa hal yang menjadi penyebab adalah sebagai berikut :");
            System.out.println("\n1. Nama Database '" + Main.vo.getDbClient() + "' tidak ditemukan !. Silahkan dicek pada file config.dat / database Anda"
                    + "\n2. Server Database sedang down."
                    + "\n3. Server Database sudah kehabisan waktu koneksi !. Silahkan diulangi lagi"
                    + "\n4. Koneksi internet terputus !. Silahkan sambungkan dengan jaringan"
                    + "\n============================\n");
            ReadWriteFile.createLog(e.toString());
        }
        // This entry is logged whether or not the post happened.
        ReadWriteFile.createLog("sendDataToServer");
    }
    
    /**
     * Posts a one-element array holding the taxpayer name and id to the server URL plus "Log"; it
     * does not touch the database, yet its JSON failure path prints the same database
     * troubleshooting text.
     */
    static void log()
    {
        
        try {
            JSONArray array = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("nama_wp", Main.vo.getNmWp());
            item.put("npwp", Main.vo.getIdClient());
            array.put(item);
            String urlServerSpesifik = Main.vo.getUrlServer() + "Log";
            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPost(urlServerSpesifik,array.toString());
        } catch (JSONException e) {
            System.out.println("Telah Terjadi Kesalahan !. Beberapa hal yang menjadi penyebab adalah sebagai berikut :");
                System.out.println("\n1. Nama Database '" + Main.vo.getDbClient() + "' tidak ditemukan !. Silahkan dicek pada file config.dat / database Anda"
                        + "\n2. Server Database sedang down."
                        + "\n3. Server Database sudah kehabisan waktu koneksi !. Silahkan diulangi lagi"
                        + "\n4. Koneksi internet terputus !. Silahkan sambungkan dengan jaringan"
                        + "\n============================\n");
        }
        // Logged whether or not the post succeeded.
        ReadWriteFile.createLog("sendLogToServer");
    }
    
    
    /**
     * Accepts one or more dates separated by '|'; "d1|d2" runs the query twice, binding d1 and
     * then d2, and the rows from both runs go into one array that is posted once.
     */
    static void withDate(String tgl)
    {
        try {
            String[] dates = tgl.split("\\|");
            JSONArray array = new JSONArray();
            int countTable= 0;
            for(String date : dates){
            String queryTemplate = Main.vo.getStringQuery();
            // Counting "@value" before replacement gives the placeholder count, because a quoted
            // '@value' and a bare @value each count once and each become one '?'.
            int paramCount = countOccurrences(queryTemplate, "@value");
            // Quoted occurrences are replaced first so their quotes disappear with them, and the
            // bare pass handles the rest; "x = '@value' OR y = @value" becomes "x = ? OR y = ?"
            // with paramCount 2.
            String parameterizedQuery = queryTemplate.replace("'@value'", "?").replace("@value", "?");
            System.out.println(parameterizedQuery + " [" + date + "]");

            // try-with-resources closes the statement after each date, and the template is re-read
            // on every iteration.
            try (PreparedStatement myStmt = Main.vo.getConn().prepareStatement(parameterizedQuery)) {
                for (int i = 1; i <= paramCount; i++) {
                    // Every placeholder gets the same date, bound as a string parameter, so the
                    // driver handles its quoting.
                    myStmt.setString(i, date);
                }
                ResultSet myRs = myStmt.executeQuery();

            
                // The mapping is the same as in direct: nulls become "-", only the description is
                // trimmed, and each row gets the taxpayer fields.
                while (myRs.next()) {
                    JSONObject item = new JSONObject();
                    String objectValue = (myRs.getString("tgl_transaksi")!=null)?myRs.getString("tgl_transaksi"):"-";
                    item.put("tgl_transaksi", objectValue);
                    objectValue = (myRs.getString("keterangan")!=null)?myRs.getString("keterangan"):"-";
                    item.put("keterangan", objectValue.trim());
                    objectValue = (myRs.getString("jumlah")!=null)?myRs.getString("jumlah"):"-";
                    item.put("jumlah", objectValue);
                    objectValue = (myRs.getString("disc")!=null)?myRs.getString("disc"):"-";
                    item.put("disc", objectValue);
                    objectValue = (myRs.getString("harga")!=null)?myRs.getString("harga"):"-";
                    item.put("harga", objectValue);
                    objectValue = (myRs.getString("qty")!=null)?myRs.getString("qty"):"-";
                    item.put("qty", objectValue);
                    objectValue = (myRs.getString("kode_item")!=null)?myRs.getString("kode_item"):"-";
                    item.put("kode_item", objectValue);
                    item.put("nama_wp", Main.vo.getNmWp());
                    item.put("npwpd", Main.vo.getIdClient());
                    item.put("versi_etax", Config.version);
                    array.put(item);
                    countTable++;
                }
            }
            }
            // The count covers the rows from all dates combined.
            Main.vo.setCountTable(countTable);
            String modifArray = array.toString().replace("&", "/and/");
            String urlServerSpesifik = Main.vo.getUrlServer() + "Sqlserver";
            ConnectHttp conHttp = new ConnectHttp();
            conHttp.sendPost(urlServerSpesifik,modifArray);
        } catch (SQLException | JSONException e) {
            System.out.println("==========Masukan tanggal tidak sesuai format==========");
            ReadWriteFile.createLog(Strings.wrong_format);
        }
        // Logged on both the success and the failure path.
        ReadWriteFile.createLog("readFile");
    }
    
    private static int countOccurrences(String text, String token)
    {
        int count = 0;
        int index = text.indexOf(token);
        while (index >= 0) {
            count++;
            index = text.indexOf(token, index + token.length());
        }
        return count;
    }
    
}
