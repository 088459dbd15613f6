package com.fr.data.impl;

import com.fr.base.XMLable;

/**
 * A named data connection of the datasource settings.
 */
public interface Connection extends XMLable {
}
