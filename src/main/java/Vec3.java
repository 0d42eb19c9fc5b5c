// A point or an Euler rotation in world units (angles: 4096 a turn).
public class Vec3 {
	public int x, y, z;
}
