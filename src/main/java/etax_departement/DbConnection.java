/*
 * Opens a JDBC connection to a database on localhost, choosing the URL form and the vendor's
 * default port from a case-insensitive type name; an unknown type or a SQLException is written to
 * the log and gives null, never an exception.
 */
package main.java.etax_departement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbConnection {

    static Connection getDbConnection(String tipeDb, String database, String username, String password) {
        String url;
        if (tipeDb.equalsIgnoreCase("sqlserver")) {
            url = "jdbc:sqlserver://localhost:1433;databaseName=" + database + ";encrypt=false";
        } else if (tipeDb.equalsIgnoreCase("mysql")) {
            url = "jdbc:mysql://localhost:3306/" + database;
        } else if (tipeDb.equalsIgnoreCase("postgresql")) {
            url = "jdbc:postgresql://localhost:5432/" + database;
        } else {
            ReadWriteFile.createLog(Strings.unable_connect_database + " : tipe_db " + tipeDb);
            return null;
        }
        try {
            return DriverManager.getConnection(url, username, password);
        } catch (SQLException e) {
            // Callers get null here as well, so every caller must null-check the result before
            // using it.
            ReadWriteFile.createLog(e.toString());
            return null;
        }
    }
}
