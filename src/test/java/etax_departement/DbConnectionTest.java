/*
 * Checks, against live local MySQL and PostgreSQL servers that each hold a database named test,
 * that getDbConnection gives a working connection, and that a missing database or an unsupported
 * type gives null.
 */
package main.java.etax_departement;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import org.junit.jupiter.api.Test;

class DbConnectionTest {

    @Test
    void mysqlAndPostgresqlReturnWorkingConnections() throws Exception {
        for (String tipeDb : new String[] {"mysql", "postgresql"}) {
            try (Connection conn = DbConnection.getDbConnection(tipeDb, "test", "root", "")) {
                assertTrue(conn.createStatement().executeQuery("SELECT 1").next(), tipeDb);
            }
        }
    }

    @Test
    void missingDatabaseOrUnknownTypeReturnsNull() {
        assertNull(DbConnection.getDbConnection("mysql", "tidak_ada", "root", ""));
        assertNull(DbConnection.getDbConnection("postgresql", "tidak_ada", "root", ""));
        // Oracle is not a handled type, so this case ends in the logging branch before any
        // connection attempt.
        assertNull(DbConnection.getDbConnection("oracle", "test", "root", ""));
    }
}
