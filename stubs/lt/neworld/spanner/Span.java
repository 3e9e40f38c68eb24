// Stand-in for Spanner (lt.neworld.spanner:spanner): not served by any registry; a style that Spanner.append lays over text.
package lt.neworld.spanner;

/**
 * A style to put on appended text. One Span may be used for many appends: each use makes its own
 * Android span object, since one object can cover only one range of a Spannable.
 */
public abstract class Span {

    /** @return a new Android span object (e.g. a ForegroundColorSpan) for one range */
    abstract Object build();
}
