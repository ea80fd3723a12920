package app.qrcode.bits;

import com.google.zxing.common.BitArray;

import java.util.List;

/**
 * Flattens codeword pairs into one bit array of 12 bits per codeword, most significant bit first.
 * The first pair adds only its right codeword.
 */
abstract class BitSequenceBuilder {

    /**
     * Converts codeword pairs to a bit array (dataBlocks).
     *
     * @param list list of codewords, grouped into pairs
     * @return an array containing the bits represented by the input
     *         codewords
     */
    static BitArray toBitArray(List list) {
        int codewordsSize = list.size() * 2;
        // Slot count is two per pair, minus the unused left slot of the first pair, minus one more
        // if the last pair has no right codeword. For example, 3 pairs with a full last pair give
        // 6 - 1 = 5 codewords, 60 bits.
        int codewordCount = ((CodewordPair) list.get(
            list.size() - 1
        )).getRightCodeword() == null
            ? codewordsSize - 2
            : codewordsSize - 1;
        BitArray bitArray = new BitArray(
            codewordCount * 12
        );
        int bitPosition = 0;
        // converts values into bit array, from the most significant
        // bit to the least significant bit
        int mode = ((CodewordPair) list.get(0)).getRightCodeword().getValue();
        for (
            int i = 11;
            i >= 0;
            i--
        ) {
            if ((1 << i & mode) != 0) {
                bitArray.set(bitPosition);
            }
            bitPosition++;
        }
        for (int index = 1; index < list.size(); ++index) {
            CodewordPair cp = (CodewordPair) list.get(index);
            int value = cp.getLeftCodeword().getValue();
            for (
                int i = 11;
                i >= 0;
                i--
            ) {
                if ((1 << i & value) != 0) {
                    bitArray.set(bitPosition);
                }
                bitPosition++;
            }
            // Only the final pair may lack its right codeword, which the size computed above
            // already allows for.
            if (cp.getRightCodeword() == null) {
                continue;
            }
            // 2nd block might be 'null', (the last one)
            value = cp.getRightCodeword().getValue();
            for (
                int i = 11;
                i >= 0;
                i--
            ) {
                if ((1 << i & value) != 0) {
                    bitArray.set(bitPosition);
                }
                bitPosition++;
            }
        }
        return bitArray;
    }
}
