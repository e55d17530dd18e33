package com.brinorix.util;

import java.io.IOException;
import java.io.InputStream;

/** Base64 encoding of stored content. */
public class Base64 {

    /** @return the whole stream as Base64 text; the stream is closed */
    public static String encodeFromStream(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return java.util.Base64.getEncoder().encodeToString(stream.readAllBytes());
        }
    }
}
