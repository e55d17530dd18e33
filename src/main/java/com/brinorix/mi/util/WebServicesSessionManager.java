package com.brinorix.mi.util;

import java.security.SecureRandom;

/** Session ids for web service callers. */
public class WebServicesSessionManager {
    private static final SecureRandom random = new SecureRandom();

    /** @return a random, unguessable id of 32 hexadecimal digits */
    public static String getRandomSessionId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
