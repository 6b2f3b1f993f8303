/*
 * Keeps sixteen doubles and changes them in place: each builder call forms an elementary matrix,
 * either written out row by row and transposed to column-major by fromRows, or applied directly,
 * and folds it in through multiply. invert works on copies and commits only on success. The
 * postMultiply overloads apply the matrix to points, directions or raw 4-vectors, and floats are
 * produced only when exporting for GL.
 */
package com.solviren.android.geometry;

/**
 * 4x4 transform kept in doubles: world coordinates are Mercator metres up to 2e7, where a float
 * is only good to a metre or two, so a view matrix and a tile matrix must meet in double before
 * the product goes to GL as floats.
 *
 * Storage and export are column-major, as glUniformMatrix4fv takes them with transpose=false:
 * element (row r, column c) is m[c * 4 + r], and the translation sits at 12, 13, 14.
 *
 * translate, scale, rotate*, perspective and lookAt post-multiply this matrix by the
 * elementary one (this = this * E), as their GL namesakes do, so the transform named last is the
 * first applied to a vertex. Angles are in degrees.
 */
public class Matrix4x4 {
    /**
     * Column-major storage; every index below is col * 4 + row.
     */
    private final double[] m = new double[16];

    /** Creates the identity. */
    public Matrix4x4() {
        setIdentity();
    }

    public Matrix4x4(Matrix4x4 other) {
        set(other);
    }

    public void set(Matrix4x4 other) {
        System.arraycopy(other.m, 0, m, 0, 16);
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            // Indices 0, 5, 10 and 15 are the diagonal in a 4-wide column layout.
            m[i] = (i % 5 == 0) ? 1.0 : 0.0;
        }
    }

    public double get(int row, int col) {
        // Example: get(0, 3) reads m[12], the x translation.
        return m[col * 4 + row];
    }

    /** this = this * rhs. rhs may be this matrix itself. */
    public void postMultiply(Matrix4x4 rhs) {
        multiply(rhs.m);
    }

    public void translate(double x, double y, double z) {
        for (int r = 0; r < 4; r++) {
            // Equals this * T: T only adds (x, y, z) to the last column, so the new last column is
            // the old one plus the first three columns weighted by x, y, z. From identity,
            // translate(1, 2, 3) sets m[12..14] to 1, 2, 3.
            m[12 + r] += m[r] * x + m[4 + r] * y + m[8 + r] * z;
        }
    }

    public void scale(double x, double y, double z) {
        for (int r = 0; r < 4; r++) {
            // Equals this * S: scaling the first three columns by x, y, z and leaving the
            // translation column alone.
            m[r] *= x;
            m[4 + r] *= y;
            m[8 + r] *= z;
        }
    }

    /** Counter-clockwise rotation by angle degrees about the axis (x, y, z), as glRotate. */
    public void rotate(double angle, double x, double y, double z) {
        // The axis need not be unit length, but it must not be zero, since every component is
        // divided by its length.
        double len = Math.sqrt(x * x + y * y + z * z);
        x /= len;
        y /= len;
        z /= len;
        double rad = Math.toRadians(angle);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        double t = 1.0 - c;
        // Standard axis-angle rotation matrix, written row by row.
        multiply(fromRows(
                x * x * t + c,     x * y * t - z * s, x * z * t + y * s, 0,
                y * x * t + z * s, y * y * t + c,     y * z * t - x * s, 0,
                x * z * t - y * s, y * z * t + x * s, z * z * t + c,     0,
                0,                 0,                 0,                 1));
    }

    public void rotatex(double angle) {
        rotate(angle, 1, 0, 0);
    }

    public void rotatey(double angle) {
        rotate(angle, 0, 1, 0);
    }

    public void rotatez(double angle) {
        rotate(angle, 0, 0, 1);
    }

    /** Perspective projection, as gluPerspective: fovy is the vertical field of view in degrees. */
    public void perspective(double fovy, double aspect, double near, double far) {
        // f is the cotangent of half the field of view; fovy 90 gives f = 1.
        double f = 1.0 / Math.tan(Math.toRadians(fovy) * 0.5);
        // Maps eye z = -near to -1 and z = -far to +1 after division by w; the last row sets w =
        // -z.
        multiply(fromRows(
                f / aspect, 0, 0,                            0,
                0,          f, 0,                            0,
                0,          0, (far + near) / (near - far), 2.0 * far * near / (near - far),
                0,          0, -1,                           0));
    }

    /** View transform, as gluLookAt: the eye looks at the center with up pointing up on screen. */
    public void lookAt(double eyeX, double eyeY, double eyeZ, double centerX, double centerY, double centerZ,
            double upX, double upY, double upZ) {
        // Forward direction; eye and center must differ or fl is zero.
        double fx = centerX - eyeX, fy = centerY - eyeY, fz = centerZ - eyeZ;
        double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
        fx /= fl;
        fy /= fl;
        fz /= fl;
        // side = forward x up, then the true up = side x forward
        double sx = fy * upZ - fz * upY, sy = fz * upX - fx * upZ, sz = fx * upY - fy * upX;
        // Up must not be parallel to the forward direction, or the side vector has zero length.
        double sl = Math.sqrt(sx * sx + sy * sy + sz * sz);
        sx /= sl;
        sy /= sl;
        sz /= sl;
        // Already unit length, since side and forward are unit and perpendicular.
        double ux = sy * fz - sz * fy, uy = sz * fx - sx * fz, uz = sx * fy - sy * fx;
        // Rows are side, up and the negated forward, so the camera looks down -z.
        multiply(fromRows(
                sx,  sy,  sz,  0,
                ux,  uy,  uz,  0,
                -fx, -fy, -fz, 0,
                0,   0,   0,   1));
        // Post-multiplied after the rotation, so a vertex is first moved so the eye sits at the
        // origin and then rotated.
        translate(-eyeX, -eyeY, -eyeZ);
    }

    /**
     * Inverts in place (Gauss-Jordan with partial pivoting). A singular matrix returns false and is
     * left unchanged.
     */
    public boolean invert() {
        // Works on a copy of the matrix and on inv, which starts as the identity, so an early
        // false return leaves m untouched.
        double[] a = m.clone();
        double[] inv = new Matrix4x4().m;
        for (int col = 0; col < 4; col++) {
            int pivot = col;
            for (int r = col + 1; r < 4; r++) {
                // Partial pivoting picks the row from col down with the largest absolute value in
                // this column, which limits round-off.
                if (Math.abs(a[col * 4 + r]) > Math.abs(a[col * 4 + pivot])) {
                    pivot = r;
                }
            }
            // Only an exact zero counts as singular, so a nearly singular matrix is still
            // inverted.
            if (a[col * 4 + pivot] == 0.0) {
                return false;
            }
            double p = a[col * 4 + pivot];
            for (int c = 0; c < 4; c++) {
                // swap rows col and pivot, dividing the new row col by the pivot
                double t = a[c * 4 + col];
                a[c * 4 + col] = a[c * 4 + pivot];
                a[c * 4 + pivot] = t;
                // The swap and the division by p act on a and inv alike, so inv keeps a record of
                // every row operation.
                a[c * 4 + col] /= p;
                t = inv[c * 4 + col];
                inv[c * 4 + col] = inv[c * 4 + pivot];
                inv[c * 4 + pivot] = t;
                inv[c * 4 + col] /= p;
            }
            // Clears column col from every other row; after all four columns a is the identity and
            // inv holds the inverse.
            for (int r = 0; r < 4; r++) {
                double f = a[col * 4 + r];
                if (r != col && f != 0.0) {
                    for (int c = 0; c < 4; c++) {
                        a[c * 4 + r] -= f * a[c * 4 + col];
                        inv[c * 4 + r] -= f * inv[c * 4 + col];
                    }
                }
            }
        }
        System.arraycopy(inv, 0, m, 0, 16);
        return true;
    }

    /** Returns this * (x, y, z, w) as a new {x, y, z, w}; no division by w. */
    public double[] postMultiply(double x, double y, double z, double w) {
        double[] v = new double[4];
        for (int r = 0; r < 4; r++) {
            // Row r of the product uses element r of each column.
            v[r] = m[r] * x + m[4 + r] * y + m[8 + r] * z + m[12 + r] * w;
        }
        return v;
    }

    /** Transforms a point (w = 1, translation applies) into a new Point3. */
    public Point3 postMultiply(Point3 p) {
        double[] v = postMultiply(p.x, p.y, p.z, 1.0);
        // The w component is dropped, which is exact only for affine matrices; after a projection,
        // use the four-double form and divide by w.
        return new Point3((float) v[0], (float) v[1], (float) v[2]);
    }

    /** Transforms a direction (w = 0, translation ignored) into a new Vector3. */
    public Vector3 postMultiply(Vector3 d) {
        double[] v = postMultiply(d.x, d.y, d.z, 0.0);
        return new Vector3((float) v[0], (float) v[1], (float) v[2]);
    }

    /** Column-major floats, for glUniformMatrix4fv with transpose=false. */
    public float[] getAsFloatArray() {
        float[] out = new float[16];
        getIntoFloatArray(out);
        return out;
    }

    /** Column-major floats into out[0..15]. */
    public void getIntoFloatArray(float[] out) {
        for (int i = 0; i < 16; i++) {
            // The only place values are narrowed to float.
            out[i] = (float) m[i];
        }
    }

    private void multiply(double[] rhs) {
        // Builds the result in a temporary because rhs may be m itself, as in postMultiply(this).
        double[] res = new double[16];
        for (int c = 0; c < 4; c++) {
            for (int r = 0; r < 4; r++) {
                double sum = 0.0;
                for (int k = 0; k < 4; k++) {
                    // Element (r, c) of the product is the sum over k of this(r, k) * rhs(k, c).
                    sum += m[k * 4 + r] * rhs[c * 4 + k];
                }
                res[c * 4 + r] = sum;
            }
        }
        System.arraycopy(res, 0, m, 0, 16);
    }

    /** Column-major array from sixteen values written row by row. */
    private static double[] fromRows(double... v) {
        double[] out = new double[16];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Element (r, c) is read from the row-ordered input and stored at its column-major
                // position.
                out[c * 4 + r] = v[r * 4 + c];
            }
        }
        return out;
    }
}
