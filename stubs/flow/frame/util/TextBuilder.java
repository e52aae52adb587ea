// Stand-in for the maker's flow.frame library (not served by any registry): joins parts into text, with an optional separator.
package flow.frame.util;

public class TextBuilder {
    private final StringBuilder sb = new StringBuilder();
    private boolean separatorEnabled = true;
    private String separator = ", ";

    public TextBuilder setSeparatorEnabled(boolean enabled) {
        separatorEnabled = enabled;
        return this;
    }

    public TextBuilder append(String s) {
        return appendPart(s);
    }

    public TextBuilder append(Object... parts) {
        if (parts != null) {
            for (Object p : parts) {
                appendPart(p);
            }
        }
        return this;
    }

    private TextBuilder appendPart(Object p) {
        if (separatorEnabled && sb.length() > 0) {
            sb.append(separator);
        }
        sb.append(p);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
