package com.fr.base.core;

import java.awt.font.FontRenderContext;

/**
 * Constants of the core.
 */
public class BaseCoreConstants {
    /**
     * The font render context used to measure text outside any graphics (anti-aliased,
     * fractional metrics).
     */
    public static final FontRenderContext DEFAULT_FRC = new FontRenderContext(null, true, true);

    /**
     * Holds only constants, so it is never instantiated.
     */
    private BaseCoreConstants() {
    }
}
