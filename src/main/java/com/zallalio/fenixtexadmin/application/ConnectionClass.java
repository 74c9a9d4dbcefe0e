package com.zallalio.fenixtexadmin.application;

import android.content.Context;
import android.os.StrictMode;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens the connection to the company's SQL Server through jTDS. Server (host:port), database,
 * user and password are the settings that ChangeConnectionActivity keeps. One connection is kept
 * open and reused while those settings stay the same.
 */
public class ConnectionClass {

    private static Connection connection;
    private static String connectionUrl;
    private final Context context;

    public ConnectionClass(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the connection cannot be made.
     */
    public Connection ConnectionMDS() {
        // The screens talk to the server from the main thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        new SPClass(context);
        String url = "jdbc:jtds:sqlserver://" + SPClass.strGetSP("cServer") + "/" + SPClass.strGetSP("cDatabase")
                + ";user=" + SPClass.strGetSP("cUserDB") + ";password=" + SPClass.strGetSP("cPasswordDB");
        try {
            if (connection == null || connection.isClosed() || !url.equals(connectionUrl)) {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                DriverManager.setLoginTimeout(10);
                connection = DriverManager.getConnection(url);
                connectionUrl = url;
            }
            return connection;
        } catch (Exception ex) {
            new BaseApp(context).showLog("Error de conexión: " + ex);
            connection = null;
            return null;
        }
    }
}
