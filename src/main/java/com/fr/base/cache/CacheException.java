package com.fr.base.cache;

/**
 * A failure inside the cache or one of its listeners.
 */
public class CacheException extends RuntimeException {
    /**
     * Unchecked, so listener methods and value reads can throw it without declaring it.
     */
    public CacheException(String message) {
        super(message);
    }

    public CacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
