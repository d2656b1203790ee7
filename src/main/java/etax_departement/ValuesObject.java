/*
 * Holds the run's configuration and shared state, reached through Main.vo: database type and
 * credentials, queries, server URLs, taxpayer name and id, paths, and the open JDBC connection.
 * ValuesProperty fills most fields from config.dat, setConn opens the connection from those
 * fields, and PostData reads them and stores the last row count back.
 */
package main.java.etax_departement;

import java.sql.Connection;

public class ValuesObject {
    /**
     * Only path_config starts with a value ("./"); every other string stays null until its setter
     * runs.
     */
    String database_client, username_database, password, id_client, string_query, url_server, nama_wp, string_query_dept,tipeDb, path_config = "./", path_root, url_server_file_etax;
    /**
     * countTable holds the number of rows PostData gathered in its last send.
     */
    int checkConfig = 0, countTable = 0;
    Connection conn;

    String getUpdateUrlFile(){
        return url_server_file_etax;
    }
            
    /**
     * Stores the given base plus a fixed jar path, so a base "X/" makes the getter return
     * "X/file_etax/EtaxDepartement.jar".
     */
    void setUpdateUrlFile(String value){
        this.url_server_file_etax = value+"file_etax/EtaxDepartement.jar";
    }        
    
    String getDbClient() {
        return database_client;
    }
    
    void setDbClient(String value) {
        this.database_client = value;
    }
    
    String getUsrnmDb() {
        return username_database;
    }

    void setUsrnmDb(String value) {
        this.username_database = value;
    }

    String getPwd() {
        return password;
    }

    void setPwd(String value) {
        this.password = value;
    }

    String getIdClient() {
        return id_client;
    }

    void setIdClient(String value) {
        this.id_client = value;
    }

    String getStringQuery() {
        return string_query;
    }

    void setStringQuery(String value) {
        this.string_query = value;
    }

    String getUrlServer() {
        return url_server;
    }

    void setUrlServer(String value) {
        this.url_server = value;
    }

    String getNmWp() {
        return nama_wp;
    }

    void setNmWp(String value) {
        this.nama_wp = value;
    }
    
    int getCountTable(){
        return countTable;
    }
    
    void setCountTable(int value){
        this.countTable=value;
    }
    
    Connection getConn(){
        return conn;
    }
    
    /**
     * Takes no argument and builds the connection from tipeDb, database_client, username_database
     * and password, so those setters must run first; a later call replaces the held connection.
     */
    void setConn(){
        conn = DbConnection.getDbConnection(tipeDb, database_client, username_database, password);
    }
    
    String getStringQueryDept(){
        return string_query_dept;
    }
    
    void setStringQueryDept(String value){
        this.string_query_dept = value;
    }
    
    String getTipeDb(){
        return tipeDb;
    }
    
    void setTipeDb(String value){
        this.tipeDb = value;
    }
    
    String getPathConfig(){
        return path_config;
    }
    
    void setPathConfig(String value){
        this.path_config = value;
    }
    
    int getCheckConfig(){
        return checkConfig;
    }
    
    void setCheckConfig(int value){
        this.checkConfig = value;
    }

    String getPathRoot() {
        return path_root;
    }

    void setPathRoot(String value) {
        this.path_root = value;
    }
}
