package app.ixtatro;

/** A vector in space. */
public class Vector3d {

    public double x;
    public double y;
    public double z;
}
