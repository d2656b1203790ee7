/*
 * Holds the program version that Main prints and compares with the server's.
 */
package main.java.etax_departement;

public class Config {
    public static Double version = 1.24;
}
