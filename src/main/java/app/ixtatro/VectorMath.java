package app.ixtatro;

/** Matrix and vector products. */
public class VectorMath {

    /** dest = the transpose of src. */
    public static void transpose(Matrix3 dest, Matrix3 src) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // dest must be a different object from src: done in place, the step for [0][1]
                // would overwrite the value that [1][0] later reads.
                dest.m[row][col] = src.m[col][row];
            }
        }
    }

    /** out = m x in. */
    public static void multiply(Point3 out, Vector3d in, Matrix3 m) {
        // Component i is row i of m dotted with in.
        final double x = m.m[0][0] * in.x + m.m[0][1] * in.y + m.m[0][2] * in.z;
        final double y = m.m[1][0] * in.x + m.m[1][1] * in.y + m.m[1][2] * in.z;
        final double z = m.m[2][0] * in.x + m.m[2][1] * in.y + m.m[2][2] * in.z;
        out.x = x;
        out.y = y;
        out.z = z;
    }
}
