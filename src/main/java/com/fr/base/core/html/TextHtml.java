package com.fr.base.core.html;

import java.io.PrintWriter;

/**
 * HTML text written as it is (escape it first where it is plain text).
 */
public class TextHtml implements Html {
    private String text;

    public TextHtml(String text) {
        this.text = text;
    }

    public void writeHtml(PrintWriter writer) {
        if (text != null) {
            // Written unescaped; null writes nothing and toHtml() gives "".
            writer.print(text);
        }
    }

    public String toHtml() {
        return text == null ? "" : text;
    }

    public String toString() {
        return toHtml();
    }
}
