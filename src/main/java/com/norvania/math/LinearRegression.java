/*
 * Fits least-squares curves (straight line, logarithmic, exponential, power law and polynomials of
 * any order) to float samples, and evaluates the fitted curves. Each model has a fit that takes
 * paired x and y sequences and a fit that takes only y values, with x set to each element's
 * 1-based position. The paired fits read both sequences in step and skip any pair with a NaN. Each
 * fit sums over the points and returns a coefficient array, and the matching evaluate method reads
 * that array back. Polynomial fits build normal equations and pass them to a Gauss-Jordan solver,
 * which overwrites the right-hand side with the coefficients.
 */
package com.norvania.math;

import java.util.Iterator;

/**
 * 此类内的拟合方法在有效数据点少于两个时处理结果均为 null
 */
@SuppressWarnings("Duplicates")
public class LinearRegression {
    /**
     * 线性拟合补偿
     *
     * @param x_position 输入值的范围 X
     * @param y_position 输入值范围 Y
     */
    public static double[] linearFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaNList) {
        // Both iterators advance together, so elements past the end of the shorter sequence are
        // ignored.
        Iterator<Float> x = x_position.iterator();
        Iterator<Float> y = y_position.iterator();

        double sumx = 0, sumy = 0, sumx2 = 0, sumxy = 0;
        int count = 0;

        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Float.isNaN(xValue) || Double.isNaN(yValue)) {
                continue;
            }
            sumy += yValue;
            sumx2 += xValue * xValue;
            sumx += xValue;
            sumxy += xValue * yValue;
            count++;
        }
        if (count < 2) {
            return null;
        }
        // Closed-form least squares for y = a + b·x, where denom is n·Σx² − (Σx)². That is zero
        // when every x is equal, and then both results are non-finite rather than null. Example:
        // (1,1),(2,3),(3,5) gives n=3, Σx=6, Σx²=14, Σy=9, Σxy=22 and denom=6, so a=(126−132)/6=−1
        // and b=(66−54)/6=2.
        double denom = count * sumx2 - sumx * sumx;
        // Index 0 holds the intercept and index 1 the slope, which is the layout linearEvaluate
        // reads.
        return new double[]{(sumy * sumx2 - sumx * sumxy) / denom,
                (count * sumxy - sumx * sumy) / denom};
    }

    public static double[] linearFit(Iterable<Float> vect, boolean isNoNaNList) {
        double sumx = 0, sumy = 0, sumx2 = 0, sumxy = 0;
        int count = 0;
        // When the caller says the sequence has no NaN, every element is used without a check, so
        // any NaN that is present flows into the sums.
        if (isNoNaNList) {
            float xValue = 1;
            for (float yValue : vect) {
                sumy += yValue;
                sumx2 += xValue * xValue;
                sumx += xValue;
                sumxy += yValue * xValue;
                count++;
                xValue++;
            }
        } else {
            // NaN entries are left out but still advance xValue, so later elements keep their
            // positions; for example, [4, NaN, 8] fits the points (1,4) and (3,8).
            float xValue = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue)) {
                    sumy += yValue;
                    sumx2 += xValue * xValue;
                    sumx += xValue;
                    sumxy += yValue * xValue;
                    count++;
                }
                xValue++;
            }
        }
        if (count < 2) return null;
        double denom = count * sumx2 - sumx * sumx;
        return new double[]{(sumy * sumx2 - sumx * sumxy) / denom,
                (count * sumxy - sumx * sumy) / denom};
    }

    /**
     * Computes intercept + slope·x from a linearFit result; a null result from a fit must be
     * checked before calling this.
     */
    public static double linearEvaluate(double[] coefs, float x) {
        return coefs[0] + coefs[1] * x;
    }


    /**
     * 对数关系曲线拟合
     */
    public static double[] logarithmicFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaNList) {
        Iterator<Float> x = x_position.iterator();
        Iterator<Float> y = y_position.iterator();

        double sumyx = 0, sumy = 0, sumx = 0, sumx2 = 0;
        int count = 0;

        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Float.isNaN(xValue) || Float.isNaN(yValue)) continue;
            // ln x is only defined for positive x, so pairs with x ≤ 0 are dropped and do not
            // count toward the two-point minimum.
            if (xValue > 0.0) {
                double lnx = Math.log(xValue);
                sumyx += yValue * lnx;
                sumy += yValue;
                sumx += lnx;
                sumx2 += lnx * lnx;
                count++;
            }
        }
        if (count < 2) return null;
        // b is the slope of y against ln x and index 0 is the intercept, giving y = a + b·ln x.
        // Example: two points whose ln x are 0 and 1, with y of 2 and 5, give Σy·lnx=5, Σy=7,
        // Σlnx=1, Σln²x=1, so b=(10−7)/(2−1)=3 and a=(7−3)/2=2.
        double b = (count * sumyx - sumx * sumy) / (count * sumx2 - sumx * sumx);
        return new double[]{(sumy - sumx * b) / count, b};
    }

    public static double[] logarithmicFit(Iterable<Float> vect, boolean isNoNaNList) {
        double sumyx = 0, sumy = 0, sumx = 0, sumx2 = 0;
        int count = 0;
        if (isNoNaNList) {
            // Positions start at 1, so ln x starts at 0 and is defined for every element; no
            // positivity check is needed here.
            float xValue = 1;
            for (float yValue : vect) {
                double lnx = Math.log(xValue);
                sumyx += yValue * lnx;
                sumy += yValue;
                sumx += lnx;
                sumx2 += lnx * lnx;
                count++;
                xValue++;
            }
        } else {
            float xValue = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue)) {
                    double lnx = Math.log(xValue);
                    sumyx += (yValue * lnx);
                    sumy += yValue;
                    sumx += lnx;
                    sumx2 += lnx * lnx;
                    count++;
                }
                xValue++;
            }
        }
        if (count < 2) return null;
        double b = (count * sumyx - sumx * sumy) / (count * sumx2 - sumx * sumx);
        return new double[]{(sumy - sumx * b) / count, b};
    }

    /**
     * x must be positive for a finite result: Math.log returns NaN below zero and negative
     * infinity at zero.
     */
    public static double logarithmicEvaluate(double[] coefs, double x) {
        return coefs[0] + coefs[1] * Math.log(x);
    }


    /**
     * 指数关系
     */
    public static double[] exponentialFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaNList) {
        Iterator<Float> x = x_position.iterator();
        Iterator<Float> y = y_position.iterator();

        double sumx2y = 0, sumylnx = 0, sumy = 0,
                sumxylny = 0, sumxy = 0;
        int count = 0;

        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Float.isNaN(xValue) || Float.isNaN(yValue)) continue;
            // Only ln y is taken, so pairs with y ≤ 0 are skipped, while x may be any value.
            if (yValue > 0.0) {
                double lny = Math.log(yValue);
                sumx2y += xValue * xValue * yValue;
                sumylnx += yValue * lny;
                sumxy += yValue * xValue;
                sumxylny += xValue * yValue * lny;
                sumy += yValue;
                count++;
            }
        }
        if (count < 2) return null;
        // These sums fit ln y = ln A + B·x by least squares with each point weighted by its y,
        // solving the 2×2 weighted normal equations by Cramer's rule. par0 is ln A, so index 0
        // returns A = e^par0 and index 1 holds the rate B.
        double denom = sumx2y * sumy - sumxy * sumxy;
        double par0 = (sumx2y * sumylnx - sumxy * sumxylny) / denom;
        double par1 = (sumy * sumxylny - sumxy * sumylnx) / denom;
        return new double[]{Math.exp(par0), par1};
    }

    public static double[] exponentialFit(Iterable<Float> vect, boolean isNoNaNList) {
        double sumx2y = 0, sumylnx = 0, sumy = 0,
                sumxylny = 0, sumxy = 0;
        int count = 0;
        if (isNoNaNList) {
            float xValue = 1;
            for (float yValue : vect) {
                // NaN compares false with 0.0, so this test drops NaN entries even on the no-NaN
                // path; skipped entries still advance xValue.
                if (yValue > 0.0) {
                    double lny = Math.log(yValue);
                    sumx2y += xValue * xValue * yValue;
                    sumylnx += yValue * lny;
                    sumxy += yValue * xValue;
                    sumxylny += xValue * yValue * lny;
                    sumy += yValue;
                    count++;
                }
                xValue++;
            }
        } else {
            float xValue = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue) && yValue > 0.0) {
                    double lny = Math.log(yValue);
                    sumx2y += xValue * xValue * yValue;
                    sumylnx += yValue * lny;
                    sumxy += yValue * xValue;
                    sumxylny += xValue * yValue * lny;
                    sumy += yValue;
                    count++;
                }
                xValue++;
            }
        }
        if (count < 2) return null;
        double denom = sumx2y * sumy - sumxy * sumxy;
        double par0 = (sumx2y * sumylnx - sumxy * sumxylny) / denom;
        double par1 = (sumy * sumxylny - sumxy * sumylnx) / denom;
        return new double[]{Math.exp(par0), par1};
    }

    /**
     * Computes A·e^(B·x) from an exponentialFit result.
     */
    public static double exponentialEvaluate(double[] coefs, float x) {
        return coefs[0] * Math.exp(coefs[1] * x);
    }


    /**
     * 幂函数回归
     */
    public static double[] powerLawFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaNList) {
        Iterator<Float> x = x_position.iterator();
        Iterator<Float> y = y_position.iterator();

        double sumlnxlny = 0, sumlnx = 0, sumlny = 0,
                sumln2x = 0;
        int count = 0;

        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Double.isNaN(xValue) || Double.isNaN(yValue)) continue;
            // Both logarithms need positive inputs, so a pair is kept only when x and y are both
            // above zero.
            if (xValue > 0.0 && yValue > 0.0) {
                double lnx = Math.log(xValue);
                double lny = Math.log(yValue);
                sumlnxlny += lnx * lny;
                sumlny += lny;
                sumlnx += lnx;
                sumln2x += lnx * lnx;
                count++;
            }
        }
        if (count < 2) return null;
        // Ordinary least squares of ln y on ln x: b is the exponent, and the intercept is ln A,
        // which exp turns into A. Example: (1,2) and (2,8) give ln x of 0 and ln 2 and ln y of ln
        // 2 and 3·ln 2, so b=2 and A=2, which is y = 2x².
        double b = (count * sumlnxlny - sumlnx * sumlny) /
                (count * sumln2x - sumlnx * sumlnx);
        return new double[]{Math.exp((sumlny - b * sumlnx) / count), b};
    }

    public static double[] powerLawFit(Iterable<Float> vect, boolean isNoNaNList) {
        double sumlnxlny = 0, sumlnx = 0, sumlny = 0,
                sumln2x = 0;
        int count = 0;
        if (isNoNaNList) {
            float xValue = 1;
            for (float yValue : vect) {
                // As in exponentialFit, the y > 0 test also filters NaN, and positions start at 1,
                // so ln x is always defined.
                if (yValue > 0.0) {
                    double lnx = Math.log(xValue);
                    double lny = Math.log(yValue);
                    sumlnxlny += lnx * lny;
                    sumlny += lny;
                    sumlnx += lnx;
                    sumln2x += lnx * lnx;
                    count++;
                }
                xValue++;
            }
        } else {
            float xValue = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue) && yValue > 0.0) {
                    double lnx = Math.log(xValue);
                    double lny = Math.log(yValue);
                    sumlnxlny += lnx * lny;
                    sumlny += lny;
                    sumlnx += lnx;
                    sumln2x += lnx * lnx;
                    count++;
                }
                xValue++;
            }
        }
        if (count < 2) return null;
        double b = (count * sumlnxlny - sumlnx * sumlny) /
                (count * sumln2x - sumlnx * sumlnx);
        return new double[]{Math.exp((sumlny - b * sumlnx) / count), b};
    }

    /**
     * Computes A·x^b; Math.pow returns NaN for a negative x with a non-integer b.
     */
    public static double powerLawEvaluate(double[] coefs, float x) {
        return coefs[0] * Math.pow(x, coefs[1]);
    }

    /**
     * 二次曲线拟合 quadratic curve fit
     */
    public static double[] quadraticFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaN) {
        // Coefficients come back in ascending powers. With too few points polynomialFit lowers the
        // order, so the array may have fewer than three entries; quadraticEvaluate handles that
        // because it follows the array's length.
        return polynomialFit(2, x_position, y_position, isNoNaN);
    }

    public static double[] quadraticFit(Iterable<Float> vect, boolean isNoNaN) {
        return polynomialFit(2, vect, isNoNaN);
    }

    public static double quadraticEvaluate(double[] coefs, float x) {
        return polynomialEvaluate(coefs, x);
    }


    /**
     * 三次曲线拟合 Cubic curve fit
     */
    public static double[] cubicFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaN) {
        // Same layout and order lowering as quadraticFit, with at most four coefficients.
        return polynomialFit(3, x_position, y_position, isNoNaN);
    }

    public static double[] cubicFit(Iterable<Float> vect, boolean isNoNaN) {
        return polynomialFit(3, vect, isNoNaN);
    }

    public static double cubicEvaluate(double[] coefs, float x) {
        return polynomialEvaluate(coefs, x);
    }


    /**
     * 四次方曲线拟合 Quartic curve fit
     */
    public static double[] quarticFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaN) {
        return polynomialFit(4, x_position, y_position, isNoNaN);
    }

    public static double[] quarticFit(Iterable<Float> vect, boolean isNoNaN) {
        return polynomialFit(4, vect, isNoNaN);
    }

    public static double quarticEvaluate(double[] coefs, float x) {
        return polynomialEvaluate(coefs, x);
    }


    /**
     * 五次方曲线拟合 Quintic curve fit
     */
    public static double[] quinticFit(Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNaN) {
        return polynomialFit(5, x_position, y_position, isNoNaN);
    }

    public static double[] quinticFit(Iterable<Float> vect, boolean isNoNaN) {
        return polynomialFit(5, vect, isNoNaN);
    }

    public static double quinticEvaluate(double[] coefs, float x) {
        return polynomialEvaluate(coefs, x);
    }


    // Polynomial fits / quadratic, cubic, quartic, quintic / N=2, 3, 4, 5
    public static double[] polynomialFit(int order,
                                         Iterable<Float> x_position, Iterable<Float> y_position, boolean isNoNan) {
        // sums[j] collects Σx^j for j from 0 to 2·order, the entries of the normal-equation
        // matrix, and constants collects Σx^i·y for i from 0 to order.
        double[] constants, sums = new double[order * 2 + 1];
        double[][] matrix = new double[order + 1][order + 1];
        constants = new double[order + 1];

        //计算 sums
        Iterator<Float> x = x_position.iterator();
        Iterator<Float> y = y_position.iterator();
        int count = 0;
        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Float.isNaN(xValue) || Float.isNaN(yValue)) continue;
            // xpow builds each power by repeated multiplication, so one pass over a point fills
            // every power sum.
            double xpow = 1;
            for (int j = 0; j < sums.length; j++) {
                sums[j] += xpow;
                xpow *= xValue;
            }
            count++;
        }
        // an order needs one point more than itself: with fewer, retry with the order lowered
        // to the point count less one, or give up below two points
        if (count <= order) {
            // The lowered order still needs count ≥ 2; for example, 3 points with order 3 retry as
            // order 2, and 2 points as order 1.
            if (count >= 2) return polynomialFit(count - 1, x_position, y_position, isNoNan);
            return null;
        }

        //计算矩阵
        for (int i = 0; i <= order; i++) {
            for (int j = 0; j <= order; j++) {
                matrix[i][j] = sums[i + j];
            }
        }

        //计算常量
        x = x_position.iterator();
        y = y_position.iterator();

        while (x.hasNext() && y.hasNext()) {
            float xValue = x.next();
            float yValue = y.next();
            if (Float.isNaN(xValue) || Float.isNaN(yValue)) {
                continue;
            }
            for (int i = 0; i <= order; i++) {
                constants[i] += Math.pow(xValue, i) * yValue;
            }
        }

        // now solve Am=b where A=[matrix], m=[fit], b=[constants]
        return solve(matrix, constants) ? constants : null;
    }

    public static double[] polynomialFit(int N, Iterable<Float> vect, boolean isNoNaN) {
        double[] constants, sums = new double[N * 2 + 1];
        double[][] matrix = new double[N + 1][N + 1];
        constants = new double[N + 1];
        int count = 0;
        // Positions start at 1, and on this path every element counts toward the sums.
        if (isNoNaN) {
            float xValue = 1;
            for (float yValue : vect) {
                double xpow = 1;
                for (int j = 0; j < sums.length; j++) {
                    sums[j] += xpow;
                    xpow *= xValue;
                }
                count++;
                xValue++;
            }
        } else {
            // total counts every element, so the comparison below can tell whether any NaN was
            // skipped.
            int total = 0;
            float xValue = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue)) {
                    double xpow = 1;
                    for (int j = 0; j < sums.length; j++) {
                        sums[j] += xpow;
                        xpow *= xValue;
                    }
                    count++;
                }
                xValue++;
                total++;
            }
            // no NaN found: the faster path can be used below
            isNoNaN = total == count;
        }
        if (count <= N) {
            // Too few points for order N: the retry lowers it to count - 1 and passes the updated
            // isNoNaN flag, so a sequence that turned out to have no NaN skips the checks there too.
            if (count >= 2) return polynomialFit(count - 1, vect, isNoNaN);
            return null;
        }
        for (int i = 0; i <= N; i++) {
            for (int j = 0; j <= N; j++) {
                matrix[i][j] = sums[i + j];
            }
        }
        // The right-hand side is built in a second pass using the same positions as the first, so
        // skipped NaN entries still advance x.
        if (isNoNaN) {
            float x = 1;
            for (float yValue : vect) {
                for (int i = 0; i <= N; i++) {
                    constants[i] += Math.pow(x, i) * yValue;
                }
                x++;
            }
        } else {
            float x = 1;
            for (float yValue : vect) {
                if (!Float.isNaN(yValue)) {
                    for (int i = 0; i <= N; i++) {
                        constants[i] += Math.pow(x, i) * yValue;
                    }
                }
                x++;
            }
        }
        // solve leaves the coefficients, lowest power first, in constants and returns false on a
        // zero pivot, which this turns into null.
        return solve(matrix, constants) ? constants : null;
    }

    /**
     * Adds each coefficient times x^j, building the power with one multiplication per step. For
     * example, {1, 2, 3} at x = 2 gives 1 + 4 + 12 = 17. Any array length works, so results from
     * fits with a lowered order evaluate correctly, and an empty array gives 0.
     */
    public static double polynomialEvaluate(double[] constants, float x) {
        double val = 0;
        double pow = 1;
        for (int j = 0; j < constants.length; j++) {
            val += pow * constants[j];
            pow *= x;
        }
        return (val);
    }

    // 计算 Gauss - Jordan
    private static boolean solve(double[][] a, double[] x) {
        int N = a.length;
        int i, j, k;
        double el_max, alik;
        int ij_col, ik_row;
        // index_row and index_col record each step's pivot position for the final column swaps,
        // and ipivot marks columns already used as pivots.
        int[] index_row = new int[N];
        int[] index_col = new int[N];
        int[] ipivot = new int[N];

        for (i = 0; i < N; i++) ipivot[i] = 0;

        for (i = 0; i < N; i++) {

            // search for maximum element
            el_max = 0.0;
            ij_col = 0;
            ik_row = 0;
            // Full pivoting picks the largest absolute entry among unused rows and columns.
            // Because the test is ≥ starting from 0, an all-zero remainder still selects a
            // position, and the zero-pivot check then catches it.
            for (k = 0; k < N; k++) {
                if (ipivot[k] == 1) continue;
                for (j = 0; j < N; j++) {
                    if (ipivot[j] != 0) continue;
                    if (!(Math.abs(a[k][j]) >= el_max)) continue;
                    el_max = Math.abs(a[k][j]);
                    ik_row = k;
                    ij_col = j;
                }
            }
            ipivot[ij_col] += 1;
            // Moving the pivot row to the row index of its column puts each pivot on the diagonal;
            // x is swapped along with it so each equation keeps its right-hand side.
            if (ik_row != ij_col) {
                // swap row to be different than the column
                double tmpval;
                for (j = 0; j < N; j++) {
                    tmpval = a[ik_row][j];
                    a[ik_row][j] = a[ij_col][j];
                    a[ij_col][j] = tmpval;
                }
                tmpval = x[ik_row];
                x[ik_row] = x[ij_col];
                x[ij_col] = tmpval;
            }
            index_row[i] = ik_row;
            index_col[i] = ij_col;

            // any coefficient equal to zero?
            if (a[ij_col][ij_col] == 0.) return false;

            // Scales the pivot row so the pivot becomes 1. The diagonal is set to 1.0 first, so
            // the scaling leaves 1/pivot there, which builds the inverse in place.
            alik = 1.0 / a[ij_col][ij_col];
            a[ij_col][ij_col] = 1.0;
            for (j = 0; j < N; j++)
                a[ij_col][j] *= alik;
            x[ij_col] *= alik;

            // Clears the pivot column from every other row, including rows above the pivot, so x
            // holds the solution at the end with no back substitution.
            for (k = 0; k < N; k++) {
                if (k == ij_col) continue;
                alik = a[k][ij_col];
                a[k][ij_col] = 0.0;
                for (j = 0; j < N; j++)
                    a[k][j] -= (a[ij_col][j] * alik);
                x[k] -= (x[ij_col] * alik);
            }
        }

        // swap the columns
        for (i = N - 1; i >= 0; i--) {
            // Undoing the row swaps as column swaps, in reverse order, restores the inverse left
            // in a. x needs no reordering, since each pivot was placed on its own column's row.
            if (index_row[i] == index_col[i]) continue;
            for (j = 0; j < N; j++) {
                double swap = a[j][index_row[i]];
                a[j][index_row[i]] = a[j][index_col[i]];
                a[j][index_col[i]] = swap;
            }
        }
        // a now holds the inverse of the input matrix, but the callers here use only x.
        return true;
    }
}
