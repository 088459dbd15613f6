package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Localized texts by key, in the locale of FRContext.getLocale(). The texts are read from
 * /com/fr/base/locale.properties (English, the default for every locale) and, where shipped, from
 * locale_LANGUAGE_COUNTRY.properties or locale_LANGUAGE.properties beside it (UTF-8), which take
 * precedence over the default.
 */
public class Inter {
    private static final String BASE = "/com/fr/base/locale";
    /**
     * Holds the texts of each file once read, keyed by base name; access goes through the
     * synchronized getTexts.
     */
    private static final Map textsByName = new HashMap();

    private Inter() {
    }

    /**
     * The text of the key in the current locale; a key that no file holds is returned as it is.
     */
    public static String getLocText(String key) {
        if (key == null) {
            return null;
        }
        Locale locale = FRContext.getLocale();
        // Most specific first, e.g. zh_CN, then zh, then the default. A locale without a country
        // gives a first name ending in "_".
        String[] names = new String[]{
                BASE + "_" + locale.getLanguage() + "_" + locale.getCountry(),
                BASE + "_" + locale.getLanguage(),
                BASE};
        for (int i = 0; i < names.length; i++) {
            String text = getTexts(names[i]).getProperty(key);
            if (text != null) {
                return text;
            }
        }
        return key;
    }

    /**
     * Synchronized because the shared HashMap is not thread-safe and lookups may come from any
     * thread.
     */
    private static synchronized Properties getTexts(String name) {
        Properties texts = (Properties) textsByName.get(name);
        if (texts == null) {
            texts = new Properties();
            String resource = name + ".properties";
            InputStream in = Inter.class.getResourceAsStream(resource);
            if (in != null) {
                try {
                    // A UTF-8 reader is used, since Properties.load(InputStream) reads ISO-8859-1.
                    texts.load(new InputStreamReader(in, "UTF-8"));
                } catch (IOException e) {
                    FRContext.getLogger().warning("Cannot read " + resource + ": " + e.getMessage());
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignore) {
                    }
                }
            }
            // Missing or unreadable files are stored as empty texts, so they are not looked up or
            // read again.
            textsByName.put(name, texts);
        }
        return texts;
    }
}
