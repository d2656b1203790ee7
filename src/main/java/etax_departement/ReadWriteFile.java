/*
 * Appends timestamped lines to a per-day text file in the working directory, named "DataStore_"
 * plus the current day in ddMMyyyy form. createLog prefixes the text with a millisecond timestamp
 * and hands it to writeFile. On the first of a month, writeFile first deletes the previous month's
 * daily files, then creates today's file or appends to it through appendFile.
 */
package main.java.etax_departement;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReadWriteFile {
    
    static void createLog(String text)
    {
        final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar currentTime = Calendar.getInstance();
        String timeStr = formatter.format(currentTime.getTime());
        // Each line is the timestamp, a tab and a space, the text, a space and CRLF.
        String s = timeStr+"\t "+text+" \r\n";
        writeFile(s);
    }
    
    static void writeFile(String text)
    {
        
        
        final String DATE_FORMAT = "ddMMyyyy";
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        // Going back a month keeps day 1 as day 1, and a later day never maps to 1, so the check
        // below is true only on the first of the month.
        calendar.add(Calendar.MONTH, -1);
        String timeStr = formatter.format(calendar.getTime());
        int dayOfMonth = calendar.get(Calendar.DATE);
        if(dayOfMonth==1){
            int maxDay = calendar.getActualMaximum(Calendar.DATE);
            System.out.println(dayOfMonth+" "+timeStr+" "+maxDay);
            // Builds each of last month's names by overwriting the day digits at indexes 10-11 of
            // "DataStore_ddMMyyyy.txt": the formatted day here is "01", so days below 10 replace
            // only index 11 and keep the '0' (i=7 gives "07"), while i=15 replaces both and gives
            // "15".
            for (int i = 1; i <= maxDay; i++) {
                String nameFile = "DataStore_"+timeStr+".txt";
                if(i<10){
                    nameFile = nameFile.substring(0, 11)+i+nameFile.substring(12);
                }
                else{
                    nameFile = nameFile.substring(0, 10) + i+nameFile.substring(12);
                }
                File file = new File(nameFile);
                // A day with no file simply fails to delete, and nothing is reported.
                if(file.delete()){
                    System.out.println(nameFile + " have deleted.");
                }
            }
        }
        // Current time is read again so the write goes to today's file, not last month's.
        calendar = Calendar.getInstance();
        timeStr = formatter.format(calendar.getTime());
        String nameFile = "DataStore_" + timeStr+ ".txt";
        File file = new File(nameFile);
        // A new file is created and written once; a write error is printed, and the writer is
        // still closed in finally.
        if (!file.exists()) {
            FileWriter writer = null;
            try {
                writer = new FileWriter(file);
                writer.write(text);
            } catch (IOException e) {
                System.out.println(e.toString());
            } finally {
                if (writer != null) try {
                    writer.close();
                } catch (IOException ignore) {}
            }
            System.out.printf("File is located at %s%n", file.getAbsolutePath());
        } else {
                appendFile(file, text);
        }
    }
    
    /**
     * Opens in append mode; an I/O failure is logged under Main's logger and the text is lost.
     */
    static void appendFile(File file, String text){
        try(FileWriter fw = new FileWriter(file, true)) {
            
            fw.write(text);
        } catch (IOException ex) {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
