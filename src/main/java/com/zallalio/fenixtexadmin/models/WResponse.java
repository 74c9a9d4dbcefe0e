package com.zallalio.fenixtexadmin.models;

/**
 * The body of the Fenix web service's answers: the connection data for getConnectionData and the
 * latest version for getLastVersion.
 */
public class WResponse {

    private String server, database, user, password, version;

    public String getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getVersion() {
        return version;
    }
}
