package app.qrcode.bits;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a private copy of the codeword list with a value. Equality and hash use only the
 * codewords, so segments with different values are equal.
 */
final class CodewordSegment {

    private final List codewords;
    private final int value;

    CodewordSegment(List codewords, int value) {
        // Copied so later changes to the caller's list cannot alter equality or hash.
        this.codewords = new ArrayList(codewords);
        this.value = value;
    }

    List getCodewords() {
        return codewords;
    }

    int getValue() {
        return value;
    }

    boolean matchesCodewords(List codewords) {
        return this.codewords.equals(codewords);
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CodewordSegment)) {
            return false;
        }
        CodewordSegment cs = ((CodewordSegment) other);
        return codewords.equals(cs.codewords);
    }

    @Override
    public int hashCode() {
        return codewords.hashCode();
    }

    @Override
    public String toString() {
        return "{ " + codewords + " }";
    }
}
