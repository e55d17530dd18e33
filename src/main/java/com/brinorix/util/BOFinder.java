package com.brinorix.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * Finds the adapter behind an interface, as bofinder.properties on the class
 * path names it, or a system property of the interface's name. Each call
 * gives a new instance, since adapters keep state for one run.
 */
public class BOFinder {
    private static BOFinder instance = null;
    private final Properties registry = new Properties();

    private BOFinder() throws Exception {
        try (InputStream in = BOFinder.class.getResourceAsStream("/bofinder.properties")) {
            registry.load(in);
        }
    }

    public static synchronized BOFinder getInstance() throws Exception {
        if (instance == null) {
            instance = new BOFinder();
        }
        return instance;
    }

    public Object find(Class<?> type) throws Exception {
        return find(type.getName());
    }

    public Object find(Integer ipOrg, String interfaceName) throws Exception {
        return find(interfaceName);
    }

    public Object find(String interfaceName) throws Exception {
        String className = System.getProperty(interfaceName, registry.getProperty(interfaceName));
        if (className == null) {
            throw new Exception("No adapter registered for " + interfaceName);
        }
        return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
    }
}
