package app.qrcode.bits;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a private copy of the codeword list with its row number. Equality and hash use only the
 * codewords, so segments with different row numbers are equal.
 */
final class CodewordSegment {

    private final List codewords;
    private final int rowNumber;

    CodewordSegment(List codewords, int rowNumber) {
        // Copied so later changes to the caller's list cannot alter equality or hash.
        this.codewords = new ArrayList(codewords);
        this.rowNumber = rowNumber;
    }

    List getCodewords() {
        return codewords;
    }

    int getRowNumber() {
        return rowNumber;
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
