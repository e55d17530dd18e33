package com.brinorix.util;

/**
 * The kinds of database that the repository can live in, as named by the
 * JDBC driver's product name.
 */
public enum DBType {
    ORACLE, PROGRESS, OPENEDGE, DB2, AS400, POSTGRESQL, HSQLDB, INGRES,
    SQL_SERVER, AZURE, MYSQL, MARIADB, PERVASIVE, CACHEDB,
    SYBASE_ASE, SYBASE_ASA, SYBASE_IQ, UNKNOWN;

    /** @return the type for a product name from DatabaseMetaData */
    public static DBType fromProductName(String productName) {
        String name = productName == null ? "" : productName.toLowerCase();
        if (name.contains("postgres")) return POSTGRESQL;
        if (name.contains("mariadb")) return MARIADB;
        if (name.contains("mysql")) return MYSQL;
        if (name.contains("hsql")) return HSQLDB;
        if (name.contains("oracle")) return ORACLE;
        if (name.contains("microsoft sql server")) return SQL_SERVER;
        if (name.startsWith("db2")) return DB2;
        if (name.contains("ingres")) return INGRES;
        return UNKNOWN;
    }
}
