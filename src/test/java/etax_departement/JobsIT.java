/*
 * Runs the packaged jar as a separate process in a temporary working directory, typing console
 * input and collecting its output, against a local HTTP server started from stubs/EtaxServer.java.
 * Before all tests it loads stubs/penjualan.sql into local MySQL and PostgreSQL databases, writes
 * the server's properties file and waits for its port. Each test then rewrites those properties
 * through settings, most also seed config.dat with writeConfig, run the jar and check its output,
 * config.dat, log files and the rows the server appended to rowsFile. rowsFile is cleared before
 * each test, while settingsFile and the server process are shared by all of them.
 */
package main.java.etax_departement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of ../shared/jobs.md, run as a user runs the jar, against the e-tax server stand-in in stubs/. */
class JobsIT {

    /**
     * Absolute, because each run starts the jar from the test's own temporary directory, where a
     * relative path would not resolve.
     */
    static final String JAR = Path.of("target/EtaxDepartement.jar").toAbsolutePath().toString();
    /**
     * The server reads this back from url_server to choose its port, and the activation test types
     * it as the URL part of its input.
     */
    static final String URL = "http://localhost:8765/etaxdpt/api/";
    /**
     * run counts occurrences of this text to know when the program waits for the next input line,
     * so it must match the program's output exactly.
     */
    static final String PROMPT = "Silahkan masukkan url dan kode aktivasi :";
    /**
     * Both sit in one temporary directory created in startStandIn: the server's properties file
     * and the file where it appends each posted row as one JSON line.
     */
    static Path settingsFile, rowsFile;
    static Process stub;

    /**
     * A fresh empty directory per test serves as the jar's working directory, so config.dat and
     * day logs never carry over between tests.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void startStandIn() throws Exception {
        for (String tipeDb : new String[] {"mysql", "postgresql"}) {
            try (Connection conn = DbConnection.getDbConnection(tipeDb, "test", "root", "")) {
                // Splitting on every semicolon means the seed file must not hold a semicolon
                // inside a string literal; the blank piece after the last semicolon is skipped.
                for (String sql : Files.readString(Path.of("stubs/penjualan.sql")).split(";")) {
                    if (!sql.isBlank()) {
                        conn.createStatement().execute(sql);
                    }
                }
            }
        }
        Path stubDir = Files.createTempDirectory("etax");
        settingsFile = stubDir.resolve("etax.properties");
        rowsFile = stubDir.resolve("rows.txt");
        // Must come before the server starts, since its main reads url_server from this file to
        // pick the port, and after rowsFile is set, since settings stores it as file_data.
        settings();
        // The jar is the classpath so the single-file source can use the org.json classes; all
        // server output goes to stub.log beside the properties.
        stub = new ProcessBuilder("java", "-cp", JAR, "stubs/EtaxServer.java", settingsFile.toString())
                .redirectErrorStream(true).redirectOutput(stubDir.resolve("stub.log").toFile()).start();
        // Polls the port every 100 ms until a connect succeeds, failing after 300 tries (about 30
        // s) or as soon as the server process has exited.
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("localhost", 8765)) {
                break;
            } catch (IOException e) {
                assertTrue(i < 300 && stub.isAlive(), "stand-in did not start");
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopStandIn() {
        stub.destroy();
    }

    @BeforeEach
    void clearRows() throws IOException {
        // The server only appends to rowsFile, so without this delete received() would also return
        // rows posted in earlier tests.
        Files.deleteIfExists(rowsFile);
    }

    /** Writes the stand-in's settings: the sample ones, pointed at the test port, with the given changes. */
    static Properties settings(String... changes) throws IOException {
        Properties p = new Properties();
        p.load(Files.newBufferedReader(Path.of("stubs/etax.properties")));
        p.setProperty("url_server", URL);
        p.setProperty("file_data", rowsFile.toString());
        // Cleared by default so the EmptyData answer carries no dates unless a test sets tanggal,
        // as syncPostsTheRowsOfTheServersDates does.
        p.setProperty("tanggal", "");
        // changes are key/value pairs in order, so settings("tipe_db", "postgresql") overrides one
        // key; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < changes.length; i += 2) {
            p.setProperty(changes[i], changes[i + 1]);
        }
        // The server loads this file again on every request, so a rewrite takes effect on the next
        // call the jar makes; the returned Properties let writeConfig put the same values into
        // config.dat.
        p.store(Files.newBufferedWriter(settingsFile), null);
        return p;
    }

    void writeConfig(Properties p) throws IOException {
        StringBuilder config = new StringBuilder();
        for (String key : p.stringPropertyNames()) {
            // Keys stay plain and values are Base64 of their default-charset bytes, the form
            // config decodes.
            config.append(key).append('=').append(Base64.getEncoder().encodeToString(p.getProperty(key).getBytes())).append('\n');
        }
        Files.writeString(dir.resolve("config.dat"), config);
    }

    String config(String key) throws IOException {
        Properties p = new Properties();
        p.load(Files.newBufferedReader(dir.resolve("config.dat")));
        return new String(Base64.getDecoder().decode(p.getProperty(key)));
    }

    static List<JSONObject> received() throws IOException {
        List<JSONObject> rows = new ArrayList<>();
        // No file means no row was posted, so the list is empty; otherwise each line is one JSON
        // object, in posting order.
        if (Files.exists(rowsFile)) {
            Files.readAllLines(rowsFile).forEach(line -> rows.add(new JSONObject(line)));
        }
        return rows;
    }

    /** Starts the program in dir and types each line once its prompt has been printed. */
    String run(List<String> command, String... lines) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true);
        // Tells libfaketime, used by firstOfTheMonthDeletesLastMonthsDayLogs, to fake only the
        // wall clock and leave the monotonic clock real.
        builder.environment().put("FAKETIME_DONT_FAKE_MONOTONIC", "1");
        Process p = builder.start();
        // StringBuffer because the reader thread appends while this thread reads the text to count
        // prompts.
        StringBuffer out = new StringBuffer();
        // Output is drained on its own thread so the child never blocks on a full pipe while this
        // thread waits to type.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
                .forEach(line -> out.append(line).append('\n')));
        reader.start();
        for (int i = 0; i < lines.length; i++) {
            // Line i is sent once the output holds i+1 prompts: split with limit -1 gives one
            // piece more than there are prompts, so for i = 0 it waits until there are two pieces,
            // one prompt. If the process has exited, the wait ends at once.
            while (out.toString().split(PROMPT, -1).length <= i + 1 && p.isAlive()) {
                Thread.sleep(50);
            }
            p.getOutputStream().write((lines[i] + "\n").getBytes());
            p.getOutputStream().flush();
        }
        // Closing stdin gives the program end of input after the last line, so a further read sees
        // EOF instead of waiting.
        p.getOutputStream().close();
        // A run not finished within 60 s fails the test; the join below ensures all output has
        // been collected before it is returned.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        reader.join();
        return out.toString();
    }

    String run(String... lines) throws Exception {
        return run(List.of("java", "-jar", JAR), lines);
    }

    /**
     * With no config.dat the program asks for the URL and activation code joined by '&'. A single
     * line without '&' must give the error text and leave no config.dat; a wrong code prints the
     * message and asks again, and the right code saves the server's values to config.dat and goes
     * on to post the two seed rows.
     */
    @Test
    void activationAsksAgainUntilTheCodeIsRightThenSyncs() throws Exception {
        settings();
        String out = run("tanpa-ampersand");
        assertTrue(out.contains("Mohon untuk dicek kembali(1)"), out);
        assertFalse(Files.exists(dir.resolve("config.dat")));

        out = run(URL + "Aktivasi&SALAH", URL + "Aktivasi&AKT-2026");
        // The message directly followed by the prompt shows the program asked again after the
        // wrong code instead of exiting.
        assertTrue(out.contains("Mohon untuk dicek kembali\n" + PROMPT), out);
        assertEquals("Rumah Makan Contoh", config("nama_wp"));
        assertEquals(URL, config("url_server"));
        assertTrue(out.contains("berhasil dibaca 2 record"), out);
        assertEquals(2, received().size());
    }

    /**
     * The Config answer carries ver_etax_dept 1.25. While update.jar does not exist the server
     * cannot serve it, so the old jar in dir must stay and sync still runs; once the file exists,
     * the jar in dir must be replaced byte for byte and the run must end before posting rows.
     */
    @Test
    void newerVersionDownloadsTheUpdateAndExits() throws Exception {
        Path update = rowsFile.resolveSibling("update.jar");
        Files.writeString(dir.resolve("EtaxDepartement.jar"), "versi lama");
        writeConfig(settings("ver_etax_dept", "1.25", "file_update", update.toString()));
        String out = run();
        assertFalse(out.contains("File has been updated"), out);
        assertEquals("versi lama", Files.readString(dir.resolve("EtaxDepartement.jar")));
        assertTrue(out.contains("berhasil dibaca 2 record"), out);

        Files.writeString(update, "versi baru");
        // Called by hand because @BeforeEach ran only once for this test.
        clearRows();
        out = run();
        assertTrue(out.contains("File has been updated. Please reopen app."), out);
        assertArrayEquals(Files.readAllBytes(update), Files.readAllBytes(dir.resolve("EtaxDepartement.jar")));
        assertTrue(received().isEmpty());
    }

    /**
     * stat_config 1, set in the server settings after config.dat was written, must make the
     * program overwrite config.dat with the server's values and call EditStatConfig, whose handler
     * rewrites the settings line to stat_config=0, posting no rows on that run.
     */
    @Test
    void raisedStatConfigRewritesConfigAndIsCleared() throws Exception {
        writeConfig(settings());
        settings("stat_config", "1", "nama_wp", "Rumah Makan Baru", "tipe_db", "postgresql");
        run();
        assertEquals("Rumah Makan Baru", config("nama_wp"));
        assertEquals("postgresql", config("tipe_db"));
        assertTrue(Files.readString(settingsFile).contains("stat_config=0"));
        assertTrue(received().isEmpty());
    }

    @Test
    void syncPostsTheDaysRows() throws Exception {
        writeConfig(settings("tipe_db", "postgresql"));
        String out = run();
        assertTrue(out.contains("berhasil dibaca 2 record"), out);
        List<JSONObject> rows = received();
        assertEquals("Nasi & Ayam Goreng", rows.get(0).getString("keterangan"));
        assertEquals("P2001001", rows.get(0).getString("npwpd"));
        assertEquals(java.time.LocalDate.now().toString(), rows.get(1).getString("tgl_transaksi"));
    }

    @Test
    void syncPostsTheRowsOfTheServersDates() throws Exception {
        writeConfig(settings("tanggal", "2026-11-29|2026-11-30"));
        String out = run();
        assertTrue(out.contains("berhasil dibaca 3 record"), out);
        List<String> dates = new ArrayList<>();
        // Pairing date with kode_item lets one assertion check both which rows came and their
        // order.
        received().forEach(row -> dates.add(row.getString("tgl_transaksi") + " " + row.getString("kode_item")));
        assertEquals(List.of("2026-11-29 M002", "2026-11-30 M003", "2026-11-30 D002"), dates);
    }

    @Test
    void unreachableDatabaseIsReportedAndLogged() throws Exception {
        writeConfig(settings("database_client", "tidak_ada"));
        String out = run();
        assertTrue(out.contains("Belum tersambung ke database"), out);
        try (var logs = Files.list(dir)) {
            Path log = logs.filter(f -> f.getFileName().toString().startsWith("DataStore_")).findFirst().orElseThrow();
            assertTrue(Files.readString(log).contains("Belum tersambung ke database"));
        }
        assertTrue(received().isEmpty());
    }

    @Test
    void firstOfTheMonthDeletesLastMonthsDayLogs() throws Exception {
        for (String day : new String[] {"01112026", "09112026", "10112026", "30112026", "30102026"}) {
            Files.writeString(dir.resolve("DataStore_" + day + ".txt"), "lama\n");
        }
        run(List.of("faketime", "2026-12-01 08:00:00", "java", "-jar", JAR));
        try (var logs = Files.list(dir)) {
            assertEquals(List.of("DataStore_01122026.txt", "DataStore_30102026.txt"),
                    logs.map(f -> f.getFileName().toString()).sorted().toList());
        }
        assertTrue(Files.readString(dir.resolve("DataStore_01122026.txt")).contains("cek_auth"));
    }
}
