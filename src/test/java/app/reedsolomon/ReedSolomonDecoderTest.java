/*
 * Tests ReedSolomonDecoder on codewords whose error correction comes from zxing's own PDF417
 * encoder, reached by reflection. Clean input needs no corrections, up to half as many corrupted
 * codewords as there are EC codewords are repaired in place, and more errors raise
 * ChecksumException.
 */
package app.reedsolomon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.zxing.ChecksumException;

import org.junit.Test;

import java.lang.reflect.Method;

public class ReedSolomonDecoderTest {

    /** Data codewords followed by the error correction codewords of zxing's own PDF417 encoder. */
    private static int[] encode(int[] data, int level) throws Exception {
        // generateErrorCorrection is looked up with getDeclaredMethod and made accessible before
        // invoke. It takes the data codewords as chars and returns the EC codewords as a string.
        Method m = Class.forName("com.google.zxing.pdf417.encoder.PDF417ErrorCorrection")
                .getDeclaredMethod("generateErrorCorrection", CharSequence.class, int.class);
        m.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (int d : data) {
            sb.append((char) d);
        }
        String ec = (String) m.invoke(null, sb, level);
        int[] all = new int[data.length + ec.length()];
        System.arraycopy(data, 0, all, 0, data.length);
        for (int i = 0; i < ec.length(); i++) {
            all[data.length + i] = ec.charAt(i);
        }
        return all;
    }

    @Test
    public void correctsUpToHalfTheEcCodewords() throws Exception {
        // PDF417 level n adds 2^(n+1) EC codewords, so levels 2 and 3 give 8 and 16. The first
        // case is then 13 codewords long and the second 27.
        int[][] datas = {{6, 453, 178, 121, 239}, {12, 900, 0, 1, 2, 827, 500, 333, 928, 17, 44}};
        int[] levels = {2, 3};
        for (int k = 0; k < datas.length; k++) {
            int[] original = encode(datas[k], levels[k]);
            int numEc = original.length - datas[k].length;
            assertEquals(0, new ReedSolomonDecoder().decode(original.clone(), numEc, null));
            int[] received = original.clone();
            // Corrupts numEc / 2 positions: 4 for the first case, at 0, 7, 1 and 8 of 13. Adding
            // 100 + e modulo 929, the PDF417 field size, always changes the value.
            for (int e = 0; e < numEc / 2; e++) {
                int pos = (e * 7 + k) % received.length;
                received[pos] = (received[pos] + 100 + e) % 929;
            }
            // decode returns the count of corrected codewords and repairs the array in place,
            // which is why received must then equal original.
            assertEquals(numEc / 2, new ReedSolomonDecoder().decode(received, numEc, null));
            assertArrayEquals(original, received);
        }
    }

    @Test
    public void tooManyErrorsThrowChecksumException() throws Exception {
        int[] received = encode(new int[]{6, 453, 178, 121, 239}, 1);
        // Level 1 gives four EC codewords, which can correct two errors, so five changed codewords
        // must be rejected.
        for (int i = 0; i < 5; i++) {
            received[i] = (received[i] + 1 + i * 31) % 929;
        }
        try {
            new ReedSolomonDecoder().decode(received, 4, null);
            fail("five errors cannot be corrected with four codewords");
        } catch (ChecksumException expected) {
        }
    }
}
