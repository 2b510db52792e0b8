/*
 * Represents a 3D ray as an origin point plus a direction that the two-argument constructor
 * normalizes, with equality and hashing over both vectors.
 */
package app.geometry;

import java.io.Serializable;

import com.badlogic.gdx.math.Vector3;

public class Ray implements Serializable {
    public final Vector3 origin = new Vector3();
    public final Vector3 direction = new Vector3();

    static Vector3 zero = new Vector3();

    public Ray() {}

    public Ray(Vector3 origin, Vector3 dir) {
        this.origin.set(origin);
        // set copies the argument before nor scales it to unit length, so the caller's vector
        // stays unchanged.
        this.direction.set(dir).nor();
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        // Comparing classes exactly means a subclass instance never equals a plain Ray.
        if (o == null || o.getClass() != getClass()) return false;
        Ray other = (Ray)o;
        return direction.equals(other.direction) && origin.equals(other.origin);
    }

    @Override public int hashCode() {
        int hash = 1;
        hash = hash * 73 + direction.hashCode();
        hash = hash * 73 + origin.hashCode();
        return hash;
    }

    @Override public String toString() {
        return "ray ["+origin+":"+direction+"]";
    }
}
