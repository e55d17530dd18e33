package com.brinorix.util;

import com.brinorix.data.EntityBean;
import com.brinorix.interfaces.ConnectionAction;
import com.brinorix.pool.DBConnectionManager;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One unit of work on the repository: a connection of its own from
 * DBConnectionManager, outside auto-commit, that the caller commits, rolls
 * back and disconnects.
 */
public class DBAction implements ConnectionAction {

    private Connection conn;
    private String stmtString;
    private final DBType dbType;

    public DBAction() throws Exception {
        conn = DBConnectionManager.getConnection();
        conn.setAutoCommit(false);
        dbType = DBType.fromProductName(conn.getMetaData().getDatabaseProductName());
    }

    public void setStmtString(String stmtString) {
        this.stmtString = stmtString;
    }

    public ResultSet doSelect() throws SQLException {
        return doSelect(0);
    }

    /** Runs the statement string as a query returning at most maxRows rows (0: all). */
    public ResultSet doSelect(int maxRows) throws SQLException {
        Statement stmt = conn.createStatement();
        stmt.setMaxRows(maxRows);
        return stmt.executeQuery(stmtString);
    }

    public int doUpdate() throws SQLException {
        try (Statement stmt = conn.createStatement()) {
            return stmt.executeUpdate(stmtString);
        }
    }

    /** @return the statement with the parameters set in order */
    public PreparedStatement prepareStatement(String sql, Object... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }

    /** Runs parameterised SQL that changes rows. */
    public int update(String sql, Object... params) throws SQLException {
        try (PreparedStatement ps = prepareStatement(sql, params)) {
            return ps.executeUpdate();
        }
    }

    /** Inserts the bean's values of the named columns, each read from the getter of that name. */
    public int insert(String table, Object bean, String... columns) throws Exception {
        Object[] values = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            values[i] = getValue(bean, columns[i]);
        }
        return update("INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES (" + marks(columns.length) + ")",
                values);
    }

    /** @return count parameter marks, separated by commas */
    public static String marks(int count) {
        return String.join(", ", Collections.nCopies(count, "?"));
    }

    /** @return the bean's value of the column, read from the getter of that name */
    public static Object getValue(Object bean, String column) throws Exception {
        return bean.getClass().getMethod("get" + column).invoke(bean);
    }

    /**
     * Runs a parameterised query and makes a bean of each row, each column handed to the setter
     * of its name. An EntityBean read this way starts unchanged.
     */
    public <T> ArrayList<T> select(Class<T> type, String sql, Object... params) throws Exception {
        ArrayList<T> beans = new ArrayList<T>();
        try (PreparedStatement ps = prepareStatement(sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Map<String, Method> setters = new HashMap<String, Method>();
            for (Method m : type.getMethods()) {
                if (m.getName().startsWith("set") && m.getParameterCount() == 1) {
                    setters.put(m.getName().substring(3).toLowerCase(), m);
                }
            }
            while (rs.next()) {
                T bean = type.getDeclaredConstructor().newInstance();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Method setter = setters.get(md.getColumnLabel(c).toLowerCase());
                    if (setter != null) {
                        setter.invoke(bean, convert(rs.getObject(c), setter.getParameterTypes()[0]));
                    }
                }
                if (bean instanceof EntityBean) {
                    ((EntityBean) bean).resetEBChangeStat();
                }
                beans.add(bean);
            }
        }
        return beans;
    }

    /** @return the bean of the query's first row, null when there is none */
    public <T> T selectFirst(Class<T> type, String sql, Object... params) throws Exception {
        ArrayList<T> beans = select(type, sql, params);
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Selects the rows of the table whose named columns equal the example's values that are set,
     * and that meet the further condition, when one is given.
     */
    public <T> ArrayList<T> selectLike(T example, String table, String condition, String... columns) throws Exception {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + table + " WHERE 1 = 1");
        ArrayList<Object> values = new ArrayList<Object>();
        for (String column : columns) {
            Object value = getValue(example, column);
            if (value != null) {
                sql.append(" AND ").append(column).append(" = ?");
                values.add(value);
            }
        }
        if (condition != null) {
            sql.append(" AND ").append(condition);
        }
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) example.getClass();
        return select(type, sql.toString(), values.toArray());
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class) return Integer.valueOf(n.intValue());
            if (type == Long.class) return Long.valueOf(n.longValue());
            if (type == Boolean.class) return Boolean.valueOf(n.intValue() != 0);
            if (type == BigDecimal.class) return new BigDecimal(n.toString());
        }
        return value;
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return conn.prepareCall(sql);
    }

    /** Closes the result set and the statement that made it. */
    public void closeResultSet(ResultSet rs) throws SQLException {
        if (rs != null) {
            Statement stmt = rs.getStatement();
            rs.close();
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    public void commit() throws SQLException {
        conn.commit();
    }

    public void rollback() throws SQLException {
        conn.rollback();
    }

    public DBType getDbType() {
        return dbType;
    }

    @Override
    public void disconnect() throws Exception {
        if (conn != null) {
            try {
                conn.rollback();
            } finally {
                conn.close();
                conn = null;
            }
        }
    }
}
