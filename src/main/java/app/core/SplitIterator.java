/*
 * Lazily splits a character sequence on characters matched by the splitter's separator predicate,
 * one piece ahead. hasNext finds and caches the next piece and records a state, and next hands the
 * piece out and marks the cache spent. Empty pieces between adjacent separators or after a
 * trailing separator are returned. A limit ends splitting early by returning the rest of the input
 * as the last piece.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplitIterator implements Iterator {
    public final ValueHolder2 splitter;
    public final CharSequence sequence;
    public final CharFilter strategy;
    public String next;
    public int offset;
    public int remaining;
    public int state;

    public SplitIterator(ValueHolder2 splitter, SplitOptions options, CharSequence charSequence) {
        this.splitter = splitter;
        // State 2 means no piece is cached and one must be computed. hasNext sets 4 while working,
        // then 1 when a piece is ready or 3 once the input is used up.
        this.state = 2;
        this.offset = 0;
        this.strategy = options.trimmer;
        this.remaining = options.limit;
        this.sequence = charSequence;
    }

    @Override
    public final boolean hasNext() {
        int state = this.state;
        // State 4 is seen only if an earlier computation never finished, for example because it
        // threw, so the iterator refuses to continue.
        if (state == 4) {
            throw new IllegalStateException();
        }
        int ordinal = SmoothingMath.ordinal(state);
        boolean result = true;
        if (ordinal != 0) {
            if (ordinal != 2) {
                this.state = 4;
                int start = this.offset;
                String value;
                while (true) {
                    int end = this.offset;
                    // An offset of -1 means the last piece has already been produced.
                    if (end == -1) {
                        this.state = 3;
                        value = null;
                        break;
                    }
                    CharPredicate separator = (CharPredicate) this.splitter.separator;
                    CharSequence charSequence = this.sequence;
                    int length = charSequence.length();
                    KotlinChecks.checkPositionIndex(end, length);
                    // Find the next separator at or after the current offset
                    while (true) {
                        if (end >= length) {
                            end = -1;
                            break;
                        }
                        if (separator.matches(charSequence.charAt(end))) {
                            break;
                        }
                        end++;
                    }
                    // With no separator left, this piece runs to the end and offset -1 stops the
                    // next call. Otherwise the next piece starts just past the separator, so
                    // "a,,b" gives "a", "", "b".
                    if (end == -1) {
                        end = charSequence.length();
                        this.offset = -1;
                    } else {
                        this.offset = end + 1;
                    }
                    int nextOffset = this.offset;
                    if (nextOffset == start) {
                        nextOffset++;
                        this.offset = nextOffset;
                        if (nextOffset > charSequence.length()) {
                            this.offset = -1;
                        }
                        continue;
                    }
                    // Boundary characters are read but never trimmed
                    if (start < end) {
                        charSequence.charAt(start);
                    }
                    if (end > start) {
                        charSequence.charAt(end - 1);
                    }
                    int remaining = this.remaining;
                    // At the limit the piece takes the rest of the input, separators included:
                    // "a,b,c" with limit 2 gives "a", then "b,c".
                    if (remaining == 1) {
                        end = charSequence.length();
                        this.offset = -1;
                        if (end > start) {
                            charSequence.charAt(end - 1);
                        }
                    } else {
                        this.remaining = remaining - 1;
                    }
                    value = charSequence.subSequence(start, end).toString();
                    break;
                }
                this.next = value;
                if (this.state != 3) {
                    this.state = 1;
                } else {
                    result = false;
                }
                return result;
            }
            return false;
        }
        return true;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Resetting to 2 makes the next hasNext compute a fresh piece, and clearing the cache
        // drops this class's reference to the returned string.
        this.state = 2;
        String str = this.next;
        this.next = null;
        return str;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
