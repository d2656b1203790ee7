/*
 * Holds the fixed message texts that the program prints or writes to its log, as static strings
 * shared across the package; some are public and the rest package-private.
 */
package main.java.etax_departement;

public class Strings {
    static String app_used = "App is used. Please, Close what access it.";
    public static String unable_connect_database = "Unable to connect database";
    public static String file_not_found = "File is not available.";
    public static String failed_schedule_service = "Oops, uncaught Exception surfaced at Runnable in ScheduledExecutorService.";
    public static String failed_format_date = "Fail to format date.";
    static String failed_connect_server = "Unable to connect server";
    static String deleted_file = "The old file has been deleted";
    static String file_had_been_moved = "File has been moved in ";
    static String folder_created = "Folder has been created";
    static String failed_json = "Error, convert data to JSON";
    static String file_have_updated = "File have updated";
    static String reopen_app = "Please reopen app.";
    /**
     * Indonesian text for a database connection that has not been made.
     */
    static String failed_connect_database = "=============Belum tersambung ke database.=============";
    /**
     * PostData.withDate logs this when a dated query fails, and the text matches the line it
     * prints there.
     */
    static String wrong_format = "==========Masukan tanggal tidak sesuai format==========";
}
