package app.ixtatro;

/** A 3 x 3 matrix, m[row][column]; a new one is all zero. */
public class Matrix3 {

    public final double[][] m = new double[3][3];
}
