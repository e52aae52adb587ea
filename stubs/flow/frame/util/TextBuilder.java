// Stands in for flow.frame.util.TextBuilder of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

/** Joins values into a text, with a space between appended parts while the separator is on. */
public class TextBuilder {

    private final StringBuilder mBuilder = new StringBuilder();
    private boolean mSeparatorEnabled = true;

    public TextBuilder setSeparatorEnabled(boolean enabled) {
        mSeparatorEnabled = enabled;
        return this;
    }

    public TextBuilder append(Object... values) {
        if (values == null) {
            return append((Object) null);
        }
        for (Object value : values) {
            if (mSeparatorEnabled && mBuilder.length() > 0) {
                mBuilder.append(' ');
            }
            mBuilder.append(value);
        }
        return this;
    }

    public TextBuilder append(String value) {
        return append(new Object[]{value});
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
}
