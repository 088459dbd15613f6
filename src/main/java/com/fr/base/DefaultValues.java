package com.fr.base;

/**
 * Default values of the environment (the default font).
 */
public class DefaultValues {
    /**
     * Each instance keeps the font FRFont.getInstance() returned when the instance was made.
     */
    private FRFont frFont = FRFont.getInstance();

    public FRFont getFRFont() {
        return frFont;
    }
}
