/*
 * Callback that Main implements so ConnectHttp.call_me can report activation success.
 */
package main.java.etax_departement;

interface OnTaskConnect {

    void onTaskConnect(String response, int code);
}
