package com.fr.web.core;

/**
 * The size in pixels that a background is painted at.
 */
public interface BackgroundDimension {

    /** No area: no background is painted. */
    public static final BackgroundDimension NONE = new ReportBackgroundDimension(0, 0);

    /**
     * In pixels, like getHeight; NONE gives 0 for both.
     */
    public int getWidth();

    public int getHeight();
}
