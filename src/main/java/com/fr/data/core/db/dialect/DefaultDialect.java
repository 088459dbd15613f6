package com.fr.data.core.db.dialect;

/**
 * Dialect of databases without a dialect of their own: standard SQL.
 */
public class DefaultDialect extends AbstractDialect {
}
