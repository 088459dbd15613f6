package com.fr.report.io.pdf;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;

/**
 * Maps AWT fonts to PDF fonts from the font files found in the inserted directories. A font
 * that no file provides is written with defaultFont when one is set (the CJK font of the
 * locale), else with the standard mapping.
 */
public class MyFontMapper extends DefaultFontMapper {
    public static BaseFont defaultFont = null;

    public MyFontMapper() {
        super();
    }

    public BaseFont awtToPdf(Font font) {
        // Both the face name and the logical name are checked, so defaultFont replaces a font only
        // when neither name has a registered font file.
        if (defaultFont != null && font != null && getBaseFontParameters(font.getFontName()) == null
                && getBaseFontParameters(font.getName()) == null) {
            return defaultFont;
        }
        return super.awtToPdf(font);
    }
}
