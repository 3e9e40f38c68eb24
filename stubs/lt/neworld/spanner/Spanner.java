// Stand-in for Spanner (lt.neworld.spanner:spanner): not served by any registry; a SpannableStringBuilder that styles what it appends.
package lt.neworld.spanner;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class Spanner extends SpannableStringBuilder {

    public Spanner() {
        super();
    }

    /**
     * Appends text with every given span laid over exactly that text.
     */
    public Spanner append(CharSequence text, Span... spans) {
        int start = length();
        super.append(text);
        int end = length();
        for (Span span : spans) {
            setSpan(span.build(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
