package com.brinorix;

import com.brinorix.pool.DBConnectionManager;
import com.brinorix.util.DBAction;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The machine's databases for the tests: the repository on PostgreSQL, as db.properties names
 * it, and MariaDB for the stored-function sequences. The system properties test.postgresql and
 * test.mariadb name other databases.
 */
public class TestDatabase {
    public static final String POSTGRESQL = System.getProperty("test.postgresql", "jdbc:postgresql://127.0.0.1:5432/test");
    public static final String MARIADB = System.getProperty("test.mariadb", "jdbc:mariadb://127.0.0.1:3306/test");

    /** Points the repository at PostgreSQL and loads the schema afresh. */
    public static void resetPostgreSQL() throws Exception {
        use(POSTGRESQL, "postgres");
        load("/schema.sql", ";");
    }

    /** Points the repository at MariaDB and loads the schema and fnGetAutoID2 afresh. */
    public static void resetMariaDB() throws Exception {
        use(MARIADB, "root");
        load("/schema.sql", ";");
        load("/fnGetAutoID2.sql", "$$");
    }

    public static void use(String url, String user) {
        System.setProperty(DBConnectionManager.URL, url);
        System.setProperty(DBConnectionManager.USER, user);
    }

    /** Runs an SQL file, its statements ended by the delimiter; DELIMITER lines are the client's own. */
    private static void load(String resource, String delimiter) throws Exception {
        String sql;
        try (InputStream in = TestDatabase.class.getResourceAsStream(resource)) {
            sql = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        sql = sql.replaceAll("(?m)^DELIMITER .*$", "").replaceAll("(?m)^--.*$", "");
        try (Connection conn = DBConnectionManager.getConnection(); Statement st = conn.createStatement()) {
            for (String statement : sql.split(java.util.regex.Pattern.quote(delimiter))) {
                if (statement.trim().length() > 0) {
                    st.execute(statement);
                }
            }
        }
    }

    /** Runs parameterised SQL on a connection of its own and commits it. */
    public static void exec(String sql, Object... params) throws Exception {
        DBAction db = new DBAction();
        try {
            db.update(sql, params);
            db.commit();
        } finally {
            db.disconnect();
        }
    }

    /** @return the first column of the query's first row as text, read through db; null when there is none */
    public static String value(DBAction db, String sql, Object... params) throws Exception {
        try (PreparedStatement ps = db.prepareStatement(sql, params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The same, read on a connection of its own. */
    public static String value(String sql, Object... params) throws Exception {
        DBAction db = new DBAction();
        try {
            return value(db, sql, params);
        } finally {
            db.disconnect();
        }
    }

    /** Sets an org parameter of the organisation; null removes it. */
    public static void setOrgParm(Integer ipOrg, String name, String value) throws Exception {
        exec("DELETE FROM OrgParm WHERE IpOrg = ? AND ParmName = ?", ipOrg, name);
        if (value != null) {
            exec("INSERT INTO OrgParm (IpOrg, ParmName, ParmValue) VALUES (?, ?, ?)", ipOrg, name, value);
        }
    }
}
