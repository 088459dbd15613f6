package com.fr.privilege.vote;

import com.fr.base.FRContext;
import com.fr.privilege.Privilege;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.manager.PrivilegeManager;

/**
 * Decides whether an authentication may use an object (a tree node, a widget, ...).
 */
public class VoteManager {

    /**
     * Static methods only; there are no instances.
     */
    private VoteManager() {
    }

    /**
     * True when privileges are off, when the object is no Privilege or needs no authority,
     * or when the authentication is authenticated and holds one of the needed authorities.
     */
    public static boolean vote(Authentication auth, Object obj) {
        // Privileges that are not set up or are switched off allow everything.
        PrivilegeManager pm = FRContext.getPrivilegeManager();
        if (pm == null || !pm.isEnable()) {
            return true;
        }
        if (!(obj instanceof Privilege)) {
            return true;
        }
        // An object with a null or empty list is open to all, even without authentication.
        Authority[] needed = ((Privilege) obj).neededAuthority();
        if (needed == null || needed.length == 0) {
            return true;
        }
        if (auth == null || !auth.isAuthenticated()) {
            return false;
        }
        Authority[] owned = auth.getAuthorities();
        if (owned == null) {
            return false;
        }
        // One match between needed and owned is enough. Null needed entries are skipped; null
        // owned entries are compared through needed[i].equals.
        for (int i = 0; i < needed.length; i++) {
            for (int j = 0; j < owned.length; j++) {
                if (needed[i] != null && needed[i].equals(owned[j])) {
                    return true;
                }
            }
        }
        return false;
    }
}
