/*
 * Corrects symbol errors in a Reed-Solomon codeword over GaloisField.GF929. decode evaluates the
 * received word as a polynomial to get syndromes and stops if all are zero; otherwise runEuclidean
 * turns buildMonomial(twoS, 1) and the syndrome polynomial into a locator sigma and evaluator
 * omega. findErrorLocations finds the roots of sigma, findErrorMagnitudes combines omega with
 * sigma's derivative, and decode subtracts each magnitude at its position, throwing
 * ChecksumException when a step finds no consistent answer.
 */
package app.reedsolomon;

import com.google.zxing.ChecksumException;

public final class ReedSolomonDecoder {

    private final GaloisField field;

    public ReedSolomonDecoder() {
        this.field = GaloisField.GF929;
    }

    /**
     * Corrects received in place and returns how many symbols were changed, or 0 when every
     * syndrome is zero. twoS is the number of syndromes to compute. Throws ChecksumException when
     * the errors cannot be located.
     */
    public int decode(int[] received, int twoS, int[] erasures) throws ChecksumException {
        GfPoly poly = new GfPoly(field, received);
        int[] syndrome = new int[twoS];
        boolean noError = true;
        // Syndromes are stored highest first: with twoS = 4 the array is {S4, S3, S2, S1}, where
        // Si is the value at field.exp(i), so the polynomial built from it has Si as its
        // coefficient of x^(i-1).
        for (int i = twoS; i > 0; i--) {
            int eval = poly.evaluateAt(field.exp(i));
            syndrome[twoS - i] = eval;
            if (eval != 0) {
                noError = false;
            }
        }
        if (noError) {
            return 0;
        }

        GfPoly knownErrors = this.field.getOne();
        if (erasures != null) {
            for (int erasure : erasures) {
                int b = this.field.exp(received.length - 1 - erasure);
                GfPoly term = new GfPoly(field, new int[]{field.subtract(0, b), 1});
                knownErrors = knownErrors.multiply(term);
            }
        }

        GfPoly syndromePoly = new GfPoly(this.field, syndrome);
        GfPoly[] sigmaOmega = this.runEuclidean(this.field.buildMonomial(twoS, 1), syndromePoly, twoS);
        GfPoly sigma = sigmaOmega[0];
        GfPoly omega = sigmaOmega[1];
        int[] errorLocations = this.findErrorLocations(sigma);
        int[] errorMagnitudes = this.findErrorMagnitudes(omega, sigma, errorLocations);
        for (int i = 0; i < errorLocations.length; i++) {
            // Mirrors getCoefficient: a location whose log is d is the coefficient of x^d, at
            // index length-1-d; a log past the word's length gives a negative index.
            int position = received.length - 1 - this.field.log(errorLocations[i]);
            if (position < 0) {
                throw ChecksumException.getChecksumInstance();
            }
            received[position] = field.subtract(received[position], errorMagnitudes[i]);
        }
        return errorLocations.length;
    }

    private GfPoly[] runEuclidean(GfPoly a, GfPoly b, int R) throws ChecksumException {
        // Assume a's degree is >= b's
        if (a.getDegree() < b.getDegree()) {
            GfPoly temp = a;
            a = b;
            b = temp;
        }

        // rLast and r hold successive remainders and tLast and t their matching multipliers of b,
        // starting from a and b with 0 and 1.
        GfPoly rLast = a;
        GfPoly r = b;
        GfPoly tLast = this.field.getZero();
        GfPoly t = this.field.getOne();

        // Run Euclidean algorithm until r's degree is less than R/2
        while (r.getDegree() >= R / 2) {
            GfPoly rLastLast = rLast;
            GfPoly tLastLast = tLast;
            rLast = r;
            tLast = t;

            // Divide rLastLast by rLast, with quotient in q and remainder in r
            if (rLast.isZero()) {
                // Oops, Euclidean algorithm already terminated?
                throw ChecksumException.getChecksumInstance();
            }
            r = rLastLast;
            GfPoly q = this.field.getZero();
            int denominatorLeadingTerm = rLast.getCoefficient(rLast.getDegree());
            int dltInverse = this.field.inverse(denominatorLeadingTerm);
            // Long division: each pass cancels r's leading term with a scaled shift of rLast and
            // adds that monomial to q, until r is shorter than rLast or zero.
            while (r.getDegree() >= rLast.getDegree() && !r.isZero()) {
                int degreeDiff = r.getDegree() - rLast.getDegree();
                int scale = this.field.multiply(r.getCoefficient(r.getDegree()), dltInverse);
                q = q.add(this.field.buildMonomial(degreeDiff, scale));
                r = r.subtract(rLast.multiplyByMonomial(degreeDiff, scale));
            }

            // Keeps t in step with the remainders: t = -(q*tLast - tLastLast), as r = rLastLast -
            // q*rLast.
            t = q.multiply(tLast).subtract(tLastLast).negate();
        }

        // The loop stopped once r's degree fell below R/2, e.g. 1 or less for R = 4. Dividing t
        // and r by t's constant term makes sigma start with 1; a zero there cannot be inverted, so
        // decoding fails.
        int sigmaTildeAtZero = t.getCoefficient(0);
        if (sigmaTildeAtZero == 0) {
            throw ChecksumException.getChecksumInstance();
        }

        int inverse = this.field.inverse(sigmaTildeAtZero);
        GfPoly sigma = t.scale(inverse);
        GfPoly omega = r.scale(inverse);
        return new GfPoly[]{sigma, omega};
    }

    private int[] findErrorLocations(GfPoly errorLocator) throws ChecksumException {
        // This is a direct application of Chien's search
        int numErrors = errorLocator.getDegree();
        int[] result = new int[numErrors];
        int e = 0;
        // Tries every non-zero element up to size()-1, stopping once degree-many roots are found;
        // each root's inverse is an error location.
        for (int i = 1; i < this.field.size() && e < numErrors; i++) {
            if (errorLocator.evaluateAt(i) == 0) {
                result[e] = this.field.inverse(i);
                e++;
            }
        }
        // Fewer roots than sigma's degree means not every error position can be found.
        if (e != numErrors) {
            throw ChecksumException.getChecksumInstance();
        }
        return result;
    }

    private int[] findErrorMagnitudes(GfPoly errorEvaluator, GfPoly errorLocator, int[] errorLocations) {
        int s = errorLocations.length;
        if (errorLocator.getDegree() < 1) {
            return new int[0];
        }
        int[] coefficients = new int[errorLocator.getDegree()];
        // Formal derivative: the term i*c*x^i becomes i*c*x^(i-1), with i multiplied as a field
        // element, and lands at index degree-i; for degree 3, i = 1 fills index 2 and i = 3 fills
        // index 0.
        for (int i = 1; i <= errorLocator.getDegree(); i++) {
            coefficients[errorLocator.getDegree() - i] = this.field.multiply(i, errorLocator.getCoefficient(i));
        }
        GfPoly errorLocatorPrime = new GfPoly(this.field, coefficients);
        int[] result = new int[s];
        for (int i = 0; i < s; i++) {
            int xiInverse = this.field.inverse(errorLocations[i]);
            // Magnitude for location X is -omega(X^-1) divided by sigma'(X^-1).
            int numerator = this.field.subtract(0, errorEvaluator.evaluateAt(xiInverse));
            int denominator = this.field.inverse(errorLocatorPrime.evaluateAt(xiInverse));
            result[i] = this.field.multiply(numerator, denominator);
        }
        return result;
    }

}
