package com.fr.base.core;

/**
 * Random (version 4) UUIDs.
 */
public class UUID {
    private java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public boolean equals(Object obj) {
        // Equal when the wrapped UUIDs are equal, not by identity.
        return obj instanceof UUID && uuid.equals(((UUID) obj).uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }

    public String toString() {
        return uuid.toString();
    }
}
