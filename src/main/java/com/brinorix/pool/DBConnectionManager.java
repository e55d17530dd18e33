package com.brinorix.pool;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Connections to the repository. The JDBC URL, user and password come from
 * db.properties on the class path; a system property of the same name
 * overrides each. Passwords kept in settings are encrypted with a key held
 * here: decryptPassword reverses encryptPassword.
 */
public class DBConnectionManager {

    public static final String URL = "db.url";
    public static final String USER = "db.user";
    public static final String PASSWORD = "db.password";

    private static final byte[] KEY = "i4Repository-key".getBytes(StandardCharsets.UTF_8);
    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static Properties settings = null;

    private static synchronized Properties getSettings() throws Exception {
        if (settings == null) {
            Properties p = new Properties();
            try (InputStream in = DBConnectionManager.class.getResourceAsStream("/db.properties")) {
                if (in != null) {
                    p.load(in);
                }
            }
            settings = p;
        }
        return settings;
    }

    /** @return the setting, the system property of the same name first */
    public static String getSetting(String name) throws Exception {
        return System.getProperty(name, getSettings().getProperty(name));
    }

    public static Connection getConnection() throws Exception {
        String password = getSetting(PASSWORD);
        return DriverManager.getConnection(getSetting(URL), getSetting(USER), password == null ? "" : password);
    }

    public static String encryptPassword(String password) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptPassword(String encrypted) throws Exception {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    }

    /** Prints the encrypted form of a password, for a setting such as LDAPBINDPASSWORD. */
    public static void main(String[] args) throws Exception {
        System.out.println(encryptPassword(args[0]));
    }
}
