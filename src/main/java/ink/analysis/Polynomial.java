package ink.analysis;

/**
 * Dense coefficient array: coef[i] multiplies x^i. range starts as [0, 1] and only sets the step
 * count in integral().
 */
public class Polynomial {
    private double[] coef;      // coefficients
    private int deg;            // degree of polynomial (0 for the zero polynomial)
    private double[] range;

    /**
     * Builds value * x^degree. A negative degree fails on the array size. A zero value leaves deg
     * at 0.
     */
    public Polynomial(double value, int degree) {
        coef = new double[degree+1];
        coef[degree] = value;
        deg = updateDegree();
        range = new double[2];
        range[0] = 0;
        range[1] = 1;
    }

    /**
     * Trailing zero coefficients are allowed; deg ignores them, so coef.length can exceed deg + 1.
     */
    public Polynomial(double[] coeffs) {
        coef = coeffs.clone();          // make defensive copy so that client can't alter our copy of coef[]
        deg = updateDegree();
        range = new double[2];
        range[0] = 0;
        range[1] = 1;

    }

    public int degree() {
        return deg;
    }

    /**
     * Returns the internal array, so a caller's writes change integral()'s step count.
     */
    public double[] range() {
        return range;
    }

    // highest index holding a non-zero coefficient
    private int updateDegree(){
        // An all-zero array gives 0, so the zero polynomial and constants share degree 0.
        int degree = 0;
        for (int i = 0; i < coef.length; i++)
            if (coef[i] != 0) degree = i;
        return degree;
    }

    public Polynomial plus(Polynomial that) {
        // The loops stop at deg, not coef.length, so slots above each degree are never read.
        Polynomial poly = new Polynomial(0, Math.max(this.deg, that.deg));
        for (int i = 0; i <= this.deg; i++)
            poly.coef[i] += this.coef[i];
        for (int i = 0; i <= that.deg; i++)
            poly.coef[i] += that.coef[i];
        // Recomputed because cancellation can drop leading terms; (x^2 + 1) + (-x^2) has degree 0.
        poly.deg = poly.updateDegree();
        return poly;
    }

    // return (this - that)
    public Polynomial minus(Polynomial that) {
        Polynomial poly = new Polynomial(0, Math.max(this.deg, that.deg));
        for (int i = 0; i <= this.deg; i++) poly.coef[i] += this.coef[i];
        for (int i = 0; i <= that.deg; i++) poly.coef[i] -= that.coef[i];
        poly.deg = poly.updateDegree();
        return poly;
    }

    // return (this * that)
    public Polynomial times(Polynomial that) {
        // Degrees add: degree 2 times degree 3 needs slots 0..5.
        Polynomial poly = new Polynomial(0, this.deg + that.deg);
        for (int i = 0; i <= this.deg; i++)
            for (int j = 0; j <= that.deg; j++)
                poly.coef[i+j] += (this.coef[i] * that.coef[j]);
        poly.deg = poly.updateDegree();
        return poly;
    }

    public Polynomial times(double multiplier){
        // The copy keeps this.coef's length; a multiplier of 0 leaves degree 0.
        Polynomial result = new Polynomial(this.coef);
        for (int i = 0; i <= this.deg; i++)
            result.coef[i] = this.coef[i] * multiplier;
        result.deg = result.updateDegree();
        return result;
    }

    // return (this composed with that)
    public Polynomial compose(Polynomial that) {
        Polynomial poly = new Polynomial(0, 0);
        // Horner's rule on polynomials, highest term first. For this = 2x + 1 and that = x + 3:
        // poly = 2, then 1 + (x + 3) * 2 = 2x + 7.
        for (int i = deg; i >= 0; i--) {
            Polynomial term = new Polynomial(coef[i], 0);
            poly = term.plus(that.times(poly));
        }
        return poly;
    }

    // does this polynomial equals to that
    public boolean equal(Polynomial that) {
        // Exact double comparison, so results differing only by rounding compare unequal.
        if (this.deg != that.deg) return false;
        for (int i = deg; i >= 0; i--)
            if (coef[i] != that.coef[i]) return false;
        return true;
    }

    // evaluate this polynomial at x
    public double evaluate(double x) {
        double p = 0;
        // Horner's rule: 3x^2 + 2x + 1 at x = 2 gives 3, then 8, then 17.
        for (int i = deg; i >= 0; i--)
            p = coef[i] + (x * p);
        return p;
    }

    /**
     * Sums terms separately by coefficient sign, smallest magnitude first within each group, to
     * limit rounding. Grouping follows the coefficient's sign, not the term's; zero coefficients
     * are skipped.
     */
    public double accurately_evaluate(double in){
        //Calculate lengths of positive and negative arrays
        int poslen = 0;
        int negLen = 0;
        // A counting pass sizes both arrays exactly.
        for (int ii = 0; ii <= deg; ii++){
            if (coef[ii] > 0)
                poslen++;
            else if (coef[ii] < 0)
                negLen++;
        }

        //Create pos array and neg array
        double[] posArray = new double[poslen];
        double[] negArray = new double[negLen];
        int posIndex = 0;
        int negIndex = 0;

        for (int ii = deg; ii >= 0; ii--){
            double term = coef[ii] * Math.pow(in,ii);
            if (coef[ii] > 0){
                posArray[posIndex] = term;
                posIndex++;
            }
            else if (coef[ii] < 0){
                negArray[negIndex] = term;
                negIndex++;
            }
        }

        //sort each arrays
        sort(posArray);
        sort(negArray);

        double posSum = 0;
        double negSum = 0;

        //add the smallest positive to the largest negative
        for (int ii = 0; ii < poslen; ii++)
            posSum += posArray[ii];

        // Ascending order puts the negative nearest zero last, so walking down adds negatives
        // smallest magnitude first, like the positives.
        for (int ii = negLen - 1; ii >= 0; ii--)
            negSum += negArray[ii];


        return posSum + negSum;
    }

    private void sort(double a[])
    {
        // quicksort reads array[(low + high) / 2], which an empty array does not have.
        if (a == null || a.length == 0) {
            return;
        }
        quicksort(0, a.length - 1, a);
    }
    /**
     * Sorts array[low..high] inclusive, ascending and in place, around the middle element.
     */
    private void quicksort(int low, int high, double[] array) {
        int i = low, j = high;
        // Get the pivot element from the middle of the list
        double pivot = array[(low + high) / 2];

        // Divide into two lists
        while (i <= j) {
            // If the current value from the left list is smaller then the pivot
            // element then get the next element from the left list
            while (array[i] < pivot) {
                i++;
            }
            // If the current value from the right list is larger then the pivot
            // element then get the next element from the right list
            while (array[j] > pivot) {
                j--;
            }

            // If we have found a values in the left list which is smaller then
            // the pivot element and if we have found a value in the right list
            // which is larger then the pivot element then we exchange the
            // values.
            // As we are done we can increase i and j
            if (i <= j) {
                // Stepping both indices after a swap keeps the partition loop moving when values
                // equal the pivot.
                exchange(i, j, array);
                i++;
                j--;
            }
        }
        // Recursion
        if (low < j)
            quicksort(low, j, array);
        if (i < high)
            quicksort(i, high, array);
    }

    private void exchange(int i, int j, double[] array) {
        double temp = array[i];
        array[i] = array[j];
        array[j] = temp;
    }


    // return derivative of this polynomial
    public Polynomial differentiate() {
        // A constant's derivative is the zero polynomial.
        if (deg == 0) return new Polynomial(0, 0);
        Polynomial poly = new Polynomial(0, deg - 1);
        // Set directly: coef[deg] is non-zero, so deg * coef[deg] is too. 3x^2 + 2x + 1 gives 6x +
        // 2.
        poly.deg = deg - 1;
        for (int i = 0; i < deg; i++)
            poly.coef[i] = (i + 1) * coef[i+1];
        return poly;
    }

    // convert to string representation
    @Override
    public String toString() {
        // Degrees 0 and 1 use fixed formats; 2x - 1 prints as "2.0x + -1.0".
        if (deg ==    0) return "" + coef[0];
        if (deg ==    1) return coef[1] + "x + " + coef[0];
        String s = coef[deg] + "x^" + deg;
        for (int i = deg-1; i >= 0; i--) {
            if      (coef[i] == 0) continue;
            else if (coef[i]  > 0) s = s + " + " + ( coef[i]);
            else if (coef[i]  < 0) s = s + " - " + (-coef[i]);
            if      (i == 1) s = s + "x";
            else if (i >  1) s = s + "x^" + i;
        }
        return s;
    }

    /**
     * Trapezoid sum with negative values clamped to 0. Interval count is (to - from) / range width
     * * 100, truncated: 0 to 0.5 over [0, 1] gives 50 intervals. Each is width / 52 wide, starting
     * one step past from. to <= from gives 0.
     */
    public double integral(double from, double to){
        double result = 0;
        double segWidth = to - from;
        int intervals = (int)((segWidth / (range[1]-range[0])) * 100);
        double segInterval = segWidth / (intervals + 2);
        double lastX = from + segInterval;
        double lastValue;
        double thisValue;
        for (int ii = 0; ii < intervals;ii++){
            lastValue = accurately_evaluate(lastX);
            if (lastValue < 0) lastValue = 0;
            // lastX moves forward before this evaluation, so each trapezoid spans [lastX, lastX +
            // segInterval].
            thisValue = accurately_evaluate(lastX += segInterval);
            if (thisValue < 0) thisValue = 0;
            result += (segInterval * (lastValue + thisValue))/2;
        }
        return result;
    }




    // test client
    public static void main(String[] args) {
        // Prints a degree-24 polynomial and its accurate evaluation beside fixed reference
        // figures.
        double[] c = new double[25];
        c[0] = 1.4967252873948955;
        c[1] = 1.0330992657738958;
        c[2] = 1.5558924463057203E1;
        c[3] = -4.3822641413114485E2;
        c[4] = 5.6945664705198815E3;
        c[5] = -5.6822989592477556E4;
        c[6] = 587851.6596080372;
        c[7] = -6.334314046047781E6;
        c[8] = 5.854664587480482E7;
        c[9] = -4.2688331280366266E8;
        c[10] = 2.437640560834318E9;
        c[11] = -1.1007142739619493E10;
        c[12] = 3.968446410755791E10;
        c[13] = -1.1503341173265132E11;
        c[14] = 2.6920556850104202E11;
        c[15] = -5.0933824612730566E11;
        c[16] = 7.779097254772677E11;
        c[17] = -9.544008980831836E11;
        c[18] = 9.321258002823842E11;
        c[19] = -7.141483017390079E11;
        c[20] = 4.1951259342804193E11;
        c[21] = -1.8225705403526697E11;
        c[22] = 5.5136694239335144E10;
        c[23] = -1.036445273976899E10;
        c[24] = 9.111552782168505E8;

        Polynomial p = new Polynomial(c);
        System.out.println(p.toString());
        double x =  0.9226587704954259;
        System.out.println("Evaluation Result = " + p.accurately_evaluate(x));
        double all = 3.716232328376812E-5;
        System.out.println("all = " + all);
        double allPos = 6.302951855331436E11;
        System.out.println("allPos = " + allPos);
        double allNeg = -6.302951855331434E11;
        System.out.println("allNeg = " + allNeg);
        System.out.println("sum = " + (allPos + allNeg));
    }

}
