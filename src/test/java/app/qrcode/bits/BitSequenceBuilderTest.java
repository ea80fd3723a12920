/*
 * Checks that BitSequenceBuilder.toBitArray packs codeword pairs into a bit array, by building the
 * expected bits independently from the same pairs and comparing the two as strings.
 */
package app.qrcode.bits;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.DataCharacter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BitSequenceBuilderTest {

    /** 12 bits per codeword, the first pair's left one skipped; a missing last right codeword adds none. */
    @Test
    public void packsCodewordsIntoTwelveBitsEach() {
        // Each row holds left and right values in turn, and -1 marks a pair with no right
        // codeword, so the second row ends with a lone left 1234. All values fit in 12 bits
        // (0..4095).
        int[][] rows = {{77, 2047, 5, 3000, 4095, 1}, {900, 12, 1234, -1}};
        for (int[] row : rows) {
            List<CodewordPair> pairs = new ArrayList<>();
            BitArray want = new BitArray();
            for (int i = 0; i < row.length; i += 2) {
                DataCharacter left = new DataCharacter(row[i], 0);
                DataCharacter right = row[i + 1] < 0 ? null : new DataCharacter(row[i + 1], 0);
                pairs.add(new CodewordPair(left, right));
                // Expected order per pair is left then right, with the first pair's left replaced
                // by null, so the first row's expected bits start with 2047 rather than 77.
                for (DataCharacter c : new DataCharacter[]{i == 0 ? null : left, right}) {
                    if (c != null) {
                        want.appendBits(c.getValue(), 12);
                    }
                }
            }
            assertEquals(want.toString(), BitSequenceBuilder.toBitArray(pairs).toString());
        }
    }
}
