package com.brinorix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Password hashes. The legacy form is oneWayHash64 of the upper-cased
 * password; the salted form keeps a random salt with the digest of the salt
 * and that legacy hash, as "salt$digest", both in Base64.
 */
public class Crypto {
    private static final SecureRandom random = new SecureRandom();

    /** @return the SHA-256 digest of the text, as Base64 */
    public static String oneWayHash64(String text) throws Exception {
        return java.util.Base64.getEncoder().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String createSaltedPasswordHash(String password) throws Exception {
        byte[] salt = new byte[16];
        random.nextBytes(salt);
        String saltText = java.util.Base64.getEncoder().encodeToString(salt);
        return saltText + "$" + saltedDigest(saltText, oneWayHash64(password.toUpperCase()));
    }

    /** @return whether the stored salted hash is that of the password */
    public static boolean validateSaltedPassword(String stored, String password) throws Exception {
        return validatePrencodedHash(stored, oneWayHash64(password.toUpperCase()));
    }

    /** @return whether the stored salted hash is that of the password whose legacy hash is given */
    public static boolean validatePrencodedHash(String stored, String legacyHash) throws Exception {
        if (stored == null || legacyHash == null) {
            return false;
        }
        int separator = stored.indexOf('$');
        if (separator < 0) {
            return false;
        }
        String digest = saltedDigest(stored.substring(0, separator), legacyHash);
        return MessageDigest.isEqual(digest.getBytes(StandardCharsets.UTF_8),
                stored.substring(separator + 1).getBytes(StandardCharsets.UTF_8));
    }

    private static String saltedDigest(String salt, String legacyHash) throws Exception {
        return oneWayHash64(salt + legacyHash);
    }
}
