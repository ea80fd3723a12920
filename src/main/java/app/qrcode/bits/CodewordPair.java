package app.qrcode.bits;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * A left and a right codeword; only the last pair of a row may lack its right codeword.
 */
final class CodewordPair {

    private final DataCharacter leftCodeword;
    private final DataCharacter rightCodeword;

    CodewordPair(DataCharacter leftCodeword, DataCharacter rightCodeword) {
        this.leftCodeword = leftCodeword;
        this.rightCodeword = rightCodeword;
    }

    DataCharacter getLeftCodeword() {
        return leftCodeword;
    }

    DataCharacter getRightCodeword() {
        return rightCodeword;
    }
}
