// Stand-in for Spanner (lt.neworld.spanner:spanner): not served by any registry; factories of the styles the app uses.
package lt.neworld.spanner;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;

public final class Spans {

    private Spans() {
    }

    /**
     * @param color ARGB text colour
     */
    public static Span foreground(final int color) {
        return new Span() {
            @Override
            Object build() {
                return new ForegroundColorSpan(color);
            }
        };
    }

    /**
     * @param size text size in dp
     */
    public static Span sizeDP(final int size) {
        return new Span() {
            @Override
            Object build() {
                return new AbsoluteSizeSpan(size, true);
            }
        };
    }

    /** Raises the text above the baseline. */
    public static Span superscript() {
        return new Span() {
            @Override
            Object build() {
                return new SuperscriptSpan();
            }
        };
    }
}
