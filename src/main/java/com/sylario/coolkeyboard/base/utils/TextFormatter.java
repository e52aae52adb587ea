package com.sylario.coolkeyboard.base.utils;

/**
 * Formats a caption for drawing: trimmed, runs of blanks made one space, and a line break
 * every {@link #LINE_LENGTH} characters of a line.
 */
public class TextFormatter {

    private static final int LINE_LENGTH = 8;

    public static String format(String text) {
        if (text == null) {
            return "";
        }
        String[] lines = text.trim().replaceAll("[ \\t]+", " ").split("\n");
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            for (int i = 0; i < line.length(); i += LINE_LENGTH) {
                if (i > 0) {
                    sb.append('\n');
                }
                sb.append(line, i, Math.min(line.length(), i + LINE_LENGTH));
            }
        }
        return sb.toString();
    }
}
