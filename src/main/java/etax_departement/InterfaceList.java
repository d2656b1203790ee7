/*
 * Callback contracts that carry HTTP replies and status codes back to Main.
 */
package main.java.etax_departement;

public class InterfaceList {
    public interface SendGet {
        void sendGet(String response, int code);
    }

    public interface SendPost {
        void sendPost(String response, int code);
    }
}
