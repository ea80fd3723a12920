/*
 * Represents a polynomial over a GaloisField with coefficients stored from the highest degree
 * down, and supplies the add, subtract, multiply, scale, shift and evaluate steps
 * ReedSolomonDecoder uses. The constructor removes leading zeros, so coefficients[0] is non-zero
 * for every polynomial except zero, which is stored as {0}; getDegree and isZero rely on that.
 * Results are new instances, or this, other or the field's zero when a shortcut applies, and
 * mixing polynomials of different fields throws IllegalArgumentException.
 */
package app.reedsolomon;

final class GfPoly {

    private final GaloisField galoisField;
    /**
     * Highest degree first: {3, 5} is 3x + 5.
     */
    private final int[] coefficients;

    GfPoly(GaloisField galoisField, int[] coefficients) {
        if (coefficients.length == 0) {
            throw new IllegalArgumentException();
        }
        this.galoisField = galoisField;
        int coefficientsLength = coefficients.length;
        // For example {0, 0, 3, 5} becomes {3, 5} and {0, 0} becomes {0}; a one-element array is
        // kept even when it is {0}.
        if (coefficientsLength > 1 && coefficients[0] == 0) {
            // Leading term must be non-zero for anything except the constant polynomial "0"
            int firstNonZero = 1;
            while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
                firstNonZero++;
            }
            if (firstNonZero == coefficientsLength) {
                this.coefficients = new int[]{0};
            } else {
                this.coefficients = new int[coefficientsLength - firstNonZero];
                System.arraycopy(coefficients,
                        firstNonZero,
                        this.coefficients,
                        0,
                        this.coefficients.length);
            }
        } else {
            // With no leading zero to strip, the caller's array itself is kept, so changing that
            // array later also changes this polynomial.
            this.coefficients = coefficients;
        }
    }

    int getCoefficient(int degree) {
        // Degree d sits at index length-1-d: for {3, 5}, degree 0 gives 5 and degree 1 gives 3; a
        // degree above getDegree() indexes out of range.
        return this.coefficients[this.coefficients.length - 1 - degree];
    }

    int evaluateAt(int a) {
        if (a == 0) {
            return this.getCoefficient(0);
        }
        if (a == 1) {
            // Just the sum of the coefficients
            int result = 0;
            for (int coefficient : this.coefficients) {
                result = this.galoisField.add(result, coefficient);
            }
            return result;
        }
        // Horner's rule from the top coefficient: for {3, 5} it computes 3*a + 5 with field
        // operations.
        int result = this.coefficients[0];
        int size = this.coefficients.length;
        for (int i = 1; i < size; i++) {
            result = this.galoisField.add(this.galoisField.multiply(a, result),
                    this.coefficients[i]);
        }
        return result;
    }

    int getDegree() {
        return this.coefficients.length - 1;
    }

    boolean isZero() {
        return this.coefficients[0] == 0;
    }

    GfPoly subtract(GfPoly other) {
        if (!galoisField.equals(other.galoisField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (other.isZero()) {
            return this;
        }
        // Subtraction is adding the negation, whose coefficients are 0 minus each one in the
        // field.
        return this.add(other.negate());
    }

    GfPoly negate() {
        int size = coefficients.length;
        int[] negativeCoefficients = new int[size];
        for (int i = 0; i < size; i++) {
            negativeCoefficients[i] = galoisField.subtract(0, coefficients[i]);
        }
        return new GfPoly(galoisField, negativeCoefficients);
    }

    GfPoly multiply(GfPoly other) {
        if (!this.galoisField.equals(other.galoisField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (this.isZero() || other.isZero()) {
            return this.galoisField.getZero();
        }
        int[] aCoefficients = this.coefficients;
        int aLength = aCoefficients.length;
        int[] bCoefficients = other.coefficients;
        int bLength = bCoefficients.length;
        // A product of degrees m and n has degree m+n, hence m+n+1 slots; every pair i, j adds its
        // product into slot i+j.
        int[] product = new int[aLength + bLength - 1];
        for (int i = 0; i < aLength; i++) {
            int aCoeff = aCoefficients[i];
            for (int j = 0; j < bLength; j++) {
                product[i + j] = this.galoisField.add(product[i + j],
                        this.galoisField.multiply(aCoeff, bCoefficients[j]));
            }
        }
        return new GfPoly(this.galoisField, product);
    }

    GfPoly scale(int scalar) {
        if (scalar == 0) {
            return this.galoisField.getZero();
        }
        // Scaling by 1 returns this same instance rather than a copy.
        if (scalar == 1) {
            return this;
        }
        int size = this.coefficients.length;
        int[] product = new int[size];
        for (int i = 0; i < size; i++) {
            product[i] = this.galoisField.multiply(this.coefficients[i], scalar);
        }
        return new GfPoly(this.galoisField, product);
    }

    GfPoly multiplyByMonomial(int degree, int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return this.galoisField.getZero();
        }
        int size = this.coefficients.length;
        // The extra trailing zeros multiply by x^degree: {3, 5} with degree 2 and coefficient c
        // becomes {3c, 5c, 0, 0}.
        int[] product = new int[size + degree];
        for (int i = 0; i < size; i++) {
            product[i] = this.galoisField.multiply(this.coefficients[i], coefficient);
        }
        return new GfPoly(this.galoisField, product);
    }

    GfPoly add(GfPoly other) {
        if (!this.galoisField.equals(other.galoisField)) {
            throw new IllegalArgumentException("ModulusPolys do not have same ModulusGF field");
        }
        if (this.isZero()) {
            return other;
        }
        if (other.isZero()) {
            return this;
        }

        int[] smallerCoefficients = this.coefficients;
        int[] largerCoefficients = other.coefficients;
        if (smallerCoefficients.length > largerCoefficients.length) {
            int[] temp = smallerCoefficients;
            smallerCoefficients = largerCoefficients;
            largerCoefficients = temp;
        }
        int[] sumDiff = new int[largerCoefficients.length];
        // The shorter array lines up with the low-degree end: {1, 2, 3} plus {4, 5} copies 1, then
        // adds 2 with 4 and 3 with 5. The constructor then strips any leading terms that cancel.
        int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
        System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);

        for (int i = lengthDiff; i < largerCoefficients.length; i++) {
            sumDiff[i] = this.galoisField.add(smallerCoefficients[i - lengthDiff], largerCoefficients[i]);
        }

        return new GfPoly(this.galoisField, sumDiff);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(8 * this.getDegree());
        for (int degree = this.getDegree(); degree >= 0; degree--) {
            int coefficient = this.getCoefficient(degree);
            if (coefficient != 0) {
                if (coefficient < 0) {
                    result.append(" - ");
                    coefficient = -coefficient;
                } else {
                    if (result.length() > 0) {
                        result.append(" + ");
                    }
                }
                // A coefficient of 1 is left out except on the constant term, so {1, 0, 4} prints
                // as x^2 + 4.
                if (degree == 0 || coefficient != 1) {
                    result.append(coefficient);
                }
                if (degree != 0) {
                    if (degree == 1) {
                        result.append('x');
                    } else {
                        result.append("x^");
                        result.append(degree);
                    }
                }
            }
        }
        return result.toString();
    }


}
