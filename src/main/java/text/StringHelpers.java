/*
 * Provides static string helpers for blank tests, substring search, padding, prefix tests and
 * taking text after a delimiter. contains and substringAfter both search case-sensitively through
 * indexOf, which hands that case to String.indexOf and scans positions with regionMatches only
 * when case is ignored.
 */
package text;

import J1.g_2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public abstract class StringHelpers extends g_2 {
    /**
     * Empty input is blank; a char counts as blank if either isWhitespace or isSpaceChar accepts
     * it, so a no-break space counts too.
     */
    public static boolean isBlank(CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "<this>");
        for (int i = 0; i < charSequence.length(); i++) {
            char charAt = charSequence.charAt(i);
            if (!Character.isWhitespace(charAt) && !Character.isSpaceChar(charAt)) {
                return false;
            }
        }
        return true;
    }

    public static boolean contains(String str, String string) {
        if (indexOf(str, string, 0, false) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * A null receiver gives false instead of throwing.
     */
    public static boolean equalsIgnoreCase(String str, String string) {
        if (str == null) {
            return false;
        }
        return str.equalsIgnoreCase(string);
    }

    public static final int indexOf(String str, String string, int startIndex, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(string, "string");
        if (!ignoreCase) {
            return str.indexOf(string, startIndex);
        }
        int index;
        int length = str.length();
        // A negative start is clamped to 0; a start past the end leaves the range empty, so the
        // method returns -1.
        if (startIndex >= 0) {
            index = startIndex;
        } else {
            index = 0;
        }
        int length2 = str.length();
        if (length <= length2) {
            length2 = length;
        }
        // The range is inclusive and ends at str.length(), so an empty needle can match even
        // there; regionMatches returns false wherever the needle would run past the end.
        IntRange range = new IntRange(index, length2);
        if (index > range.getLast()) {
            return -1;
        }
        // Example: searching Cat for AT ignoring case fails at 0 on Ca and returns 1 on at.
        while (true) {
            boolean regionMatches;
            if (!ignoreCase) {
                regionMatches = string.regionMatches(0, str, index, string.length());
            } else {
                regionMatches = string.regionMatches(ignoreCase, 0, str, index, string.length());
            }
            if (regionMatches) {
                return index;
            }
            if (index == range.getLast()) {
                return -1;
            }
            index++;
        }
    }

    public static String padEnd(String str, int length) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // A length not above the current one returns the text unchanged, never truncated; padding
        // ab to 5 appends three spaces.
        if (length >= 0) {
            if (length <= str.length()) {
                return str.subSequence(0, str.length()).toString();
            }
            StringBuilder sb = new StringBuilder(length);
            sb.append((CharSequence) str);
            int padding = length - str.length();
            int count = 1;
            if (1 <= padding) {
                while (true) {
                    sb.append(' ');
                    if (count == padding) {
                        break;
                    }
                    count++;
                }
            }
            return sb.toString();
        }
        throw new IllegalArgumentException("Desired length " + length + " is less than zero.");
    }

    public static boolean startsWith(String str, String string, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(string, "prefix");
        if (!ignoreCase) {
            return str.startsWith(string);
        }
        // Ignoring case, a prefix longer than str fails regionMatches and gives false.
        int length = string.length();
        if (!ignoreCase) {
            return str.regionMatches(0, string, 0, length);
        }
        return str.regionMatches(ignoreCase, 0, string, 0, length);
    }

    public static String substringAfter(String str, String string) {
        Intrinsics.checkNotNullParameter(string, "delimiter");
        // Only the first match counts: a=b=c with delimiter = finds index 1 and returns b=c; with
        // no match the whole string is returned.
        int index = indexOf(str, string, 0, false);
        if (index == -1) {
            return str;
        }
        String substring = str.substring(string.length() + index, str.length());
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }
}
