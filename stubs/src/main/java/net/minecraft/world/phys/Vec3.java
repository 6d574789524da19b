// Stand-in of the host (Minecraft): only what LagShield and its host call; not the real code.
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's Vec3, this stub has no equals, so equal coordinates compare unequal.
 */
public class Vec3 {

    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 multiply(double fx, double fy, double fz) {
        return new Vec3(x * fx, y * fy, z * fz);
    }

    public double distanceToSqr(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z).lengthSqr();
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }
}
