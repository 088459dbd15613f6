package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Localized texts by key, from /com/fr/base/locale.properties (English, UTF-8).
 */
public class Inter {
    private static final String RESOURCE = "/com/fr/base/locale.properties";
    private static Properties texts = null;

    private Inter() {
    }

    /**
     * The text of the key; a key that the file does not hold is returned as it is.
     */
    public static String getLocText(String key) {
        if (key == null) {
            return null;
        }
        String text = getTexts().getProperty(key);
        return text == null ? key : text;
    }

    private static synchronized Properties getTexts() {
        if (texts == null) {
            Properties props = new Properties();
            InputStream in = Inter.class.getResourceAsStream(RESOURCE);
            if (in != null) {
                try {
                    props.load(new InputStreamReader(in, "UTF-8"));
                } catch (IOException e) {
                    FRContext.getLogger().warning("Cannot read " + RESOURCE + ": " + e.getMessage());
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            texts = props;
        }
        return texts;
    }
}
