package com.soldario.aiCharts.Base;

/**
 * Common math utilities. List of functions to operate with
 * mathematical/geometrical/statistics concepts.
 */
public final class MathUtils {

    /** TwoPI representation. See Math.PI. */
    public static final double TwoPI = Math.PI * 2;

    /** PI over 2 representation. See Math.PI/2. */
    public static final double PIOver2 = Math.PI / 2;

    /** Pi over 4 representation. See Math.PI/4. */
    public static final double PIOver4 = Math.PI / 4;

    /** (3 * PI)/2 representation. See (3 * Math.PI/2). */
    public static final double PIAndHalf = (3 * Math.PI) / 2;

    /**
     * Forces 'x' value into [min;max] interval.
     */
    public static double clamp(double x, double min, double max) {
        // NaN passes through unchanged because both comparisons are false. If min > max, values
        // below min return min.
        if (x < min) {
            x = min;
        } else if (x > max) {
            x = max;
        }

        return x;
    }

    /**
     * Forces 'x' value into [min;max] interval.
     *
     * @param x
     *            base value to clamp
     * @param min
     *            left side of clamp interval
     * @param max
     *            right side of clamp interval
     * @return clamped value
     */
    public static int clamp(int x, int min, int max) {
        if (x < min) {
            x = min;
        } else if (x > max) {
            x = max;
        }

        return x;
    }

    /**
     * Ceil number. See {@link Math#ceil(double)}.
     *
     * @param value
     *            is the number that should be ceiled to step.
     * @param step
     *            is the value which should be considered as base for ceiling.
     * @return number that equal or greater than originator and that could be
     *         devided by step.
     */
    public static double cellingTo(double value, double step) {
        // For example, cellingTo(7, 5) is 10. A step of 0 gives NaN.
        return Math.ceil(value / step) * step;
    }

    /**
     * Coerce value to the user value format. Rounds value if it is possible.
     *
     * @param value
     *            is the value for coercing.
     * @param sampleValue
     *            is user value which could be used as rounding sample.
     * @return coerced value, rounded if required.
     */
    public static double coerce(double value, double sampleValue) {
        // Zero returns at once, whatever the sample.
        if (value == 0) {
            return 0;
        }

        // Decimal places are |ceil(log10|sample|)| + 1. Sample 250 gives precision 10^4, and
        // sample 0.05 gives 10^2.
        double precision = Math.pow(10, Math.abs(Math.ceil(Math.log10(Math.abs(sampleValue)))) + 1);
        return Math.round(value * precision) / precision;

    }

    /**
     * Equality checking for autoboxing value.
     *
     * @param boxed
     *            value to compare with.
     * @param value
     *            value to compare with.
     * @return true if both values are not null and equal and false otherwise.
     */
    public static boolean equals(Double boxed, double value) {
        // The null check must come first, because == then unboxes.
        return boxed != null && boxed == value;
    }

    /**
     * Floor number. See {@link Math#floor(double)}.
     *
     * @param value
     *            is the number that should be floored to step.
     * @param step
     *            is the value which should be considered as base for flooring.
     * @return number that equal/less or a bit less than originator and that
     *         could be devided by step.
     */
    public static double floorTo(double value, double step) {
        // floorTo(-7, 5) is -10, since floor goes toward negative infinity.
        return Math.floor(value / step) * step;
    }

    /**
     * Round number down. See {@link #floorTo(double, double)}.
     *
     * @param value
     *            is the number that should be round across to lower step.
     * @param digits
     *            is the number of digits to be rounded to.
     * @return number.
     */
    public static double round(double value, int digits) {
        // value must be positive. The result keeps digits + 1 significant digits: round(1234, 1)
        // uses step 100 and gives 1200.
        return floorTo(value, Math.pow(10.0, Math.floor(Math.log10(value) - digits)));
    }

    /**
     * Solve quadratic equation a*x^2 + b*x + c = 0.
     *
     * @return null or array with answers. If single answer - only first element
     *         used.
     */
    public static double[] solveQuadratic(double a, double b, double c) {
        if (a != 0) {
            double D = b * b - 4 * a * c;
            if (D >= 0) {
                double sqrt = Math.sqrt(D);

                // Both roots are returned even when D is 0, in which case they are equal. For a >
                // 0 the smaller comes first: a=1, b=-3, c=2 gives {1, 2}.
                return new double[] { (-b - sqrt) / (2 * a), (-b + sqrt) / (2 * a) };
            }
        } else if (b != 0) {
            // With a at 0 the equation is linear, so there is one root.
            return new double[] { -c / b };
        }

        // Returns null when there are no real roots, or when a and b are both 0.
        return null;
    }
}
