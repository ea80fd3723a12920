/*
 * Arithmetic in the prime field of PDF417Common.NUMBER_OF_CODEWORDS elements, with generator 3.
 * The constructor fills a table of powers of the generator and its inverse log table, and
 * multiply, inverse and log work through them. The zero and one polynomials are built last, after
 * the tables, and every caller shares them.
 */
package app.reedsolomon;

import com.google.zxing.pdf417.PDF417Common;

/**
 * The prime field GF(modulus), with tables of the powers of a generator and their logs.
 */
final class GaloisField {

    static final GaloisField GF929 = new GaloisField(PDF417Common.NUMBER_OF_CODEWORDS, 3);

    private final int[] expTable;
    private final int[] logTable;
    private final GfPoly zero;
    private final GfPoly one;
    private final int modulus;

    private GaloisField(int modulus, int generator) {
        this.modulus = modulus;
        expTable = new int[modulus];
        logTable = new int[modulus];
        int x = 1;
        for (int i = 0; i < modulus; i++) {
            expTable[i] = x;
            x = (x * generator) % modulus;
        }
        // Stops at modulus - 2 because the power at modulus - 1 wraps back to 1 in a prime field,
        // and writing it would overwrite logTable[1] = 0 with modulus - 1; logTable[0] stays
        // unused, and log rejects 0.
        for (int i = 0; i < modulus - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GfPoly(this, new int[]{0});
        one = new GfPoly(this, new int[]{1});
    }

    GfPoly getZero() {
        return zero;
    }

    GfPoly getOne() {
        return one;
    }

    GfPoly buildMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        int[] coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GfPoly(this, coefficients);
    }

    int add(int a, int b) {
        return (a + b) % modulus;
    }

    int subtract(int a, int b) {
        return (modulus + a - b) % modulus;
    }

    int exp(int a) {
        return expTable[a];
    }

    int log(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return logTable[a];
    }

    int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        // The inverse of g^k is g^(modulus-1-k); e.g. inverse(1) reads expTable[modulus - 1],
        // which is 1.
        return expTable[modulus - logTable[a] - 1];
    }

    int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (modulus - 1)];
    }

    int size() {
        return modulus;
    }
}
