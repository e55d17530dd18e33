/*
 * Stand-in for the Oracle application server's user principal, written from what the single
 * sign-on filter and OracleSingleSignonUtils call: a user of a realm, with its description, full
 * name and groups. The Jetty run's single sign-on front (sso.SingleSignOnFront) makes one.
 */
package oracle.security.jazn.oc4j;

import java.security.Principal;
import java.util.Set;

public class JAZNUserAdaptor implements Principal {

    /** The realm a user belongs to. */
    public static class Realm {
        private final String name;

        public Realm(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final String name;
    private final Realm realm;
    private final String description;
    private final String fullName;
    private final Set<String> groups;

    public JAZNUserAdaptor(String name, Realm realm, String description, String fullName, Set<String> groups) {
        this.name = name;
        this.realm = realm;
        this.description = description;
        this.fullName = fullName;
        this.groups = groups;
    }

    @Override
    public String getName() {
        return name;
    }

    public Realm getRealm() {
        return realm;
    }

    public String getDescription() {
        return description;
    }

    public String getFullName() {
        return fullName;
    }

    public Set<String> getGroups() {
        return groups;
    }
}
