/*
 * Stand-in for the jTDS driver (net.sourceforge.jtds.jdbc.Driver). jTDS can only talk to a
 * Microsoft SQL Server, which cannot run on these machines; this class accepts the app's
 * "jdbc:jtds:sqlserver://host:port/database" URLs and opens MariaDB Connector/J on the same host,
 * port and database (the MariaDB stand-in started by stubs/db.sh). The T-SQL text
 * "EXECUTE Db.dbo.Proc ?, ?" becomes "CALL Db.Proc(?, ?)"; everything else goes to MariaDB as it is.
 */
package net.sourceforge.jtds.jdbc;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Opens MariaDB at the URL's host:port/database, copying each ;name=value pair into the
 * properties, and wraps the connection so that every prepare call translates its SQL first: "EXEC
 * [Sales].[dbo].[GetOrder] 5;" becomes "CALL Sales.GetOrder(5)", with the schema dropped. SQL run
 * through a plain Statement reaches MariaDB unchanged, and getPropertyInfo lists no properties,
 * unlike jTDS.
 */
public class Driver implements java.sql.Driver {

    private static final String PREFIX = "jdbc:jtds:sqlserver://";
    private static final Pattern EXECUTE = Pattern.compile("(?is)\\s*EXEC(?:UTE)?\\s+\\[?(\\w+)]?\\.\\[?\\w*]?\\.\\[?(\\w+)]?(.*?)[\\s;]*");

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String translate(String sql) {
        Matcher m = EXECUTE.matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        return "CALL " + m.group(1) + "." + m.group(2) + "(" + m.group(3).trim() + ")";
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // host:port/database;property=value;...
        String[] parts = url.substring(PREFIX.length()).split(";");
        Properties properties = new Properties();
        if (info != null) {
            properties.putAll(info);
        }
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            if (pair.length == 2) {
                properties.setProperty(pair[0].trim(), pair[1]);
            }
        }
        Connection connection = new org.mariadb.jdbc.Driver().connect("jdbc:mariadb://" + parts[0], properties);
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    if (method.getName().startsWith("prepare") && args != null && args[0] instanceof String) {
                        args[0] = translate((String) args[0]);
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 3;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
