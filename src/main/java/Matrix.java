/*
 * Builds 4096-scaled identity and axis-rotation transforms and composes them in place, so callers
 * such as Scene.update can chain rotations and a translation into one matrix. Every setter goes
 * through set, which also zeroes the translation, so it replaces the whole transform.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;

// A world or rotation transform; 4096 = 1.0 and m03, m13, m23 are the translation.
public class Matrix extends AffineTrans {

	public void reset() {
		set(4096, 0, 0, 0, 4096, 0, 0, 0, 4096);
	}

	public void rotationX(int angle) {
		// With FixedMath's 4096-per-turn angles, 1024 gives s = 4096 and c = 0, a quarter turn.
		int s = FixedMath.sin(angle), c = FixedMath.cos(angle);
		set(4096, 0, 0, 0, c, -s, 0, s, c);
	}

	public void rotationY(int angle) {
		int s = FixedMath.sin(angle), c = FixedMath.cos(angle);
		set(c, 0, s, 0, 4096, 0, -s, 0, c);
	}

	public void rotationZ(int angle) {
		int s = FixedMath.sin(angle), c = FixedMath.cos(angle);
		set(c, -s, 0, s, c, 0, 0, 0, 4096);
	}

	private void set(int a00, int a01, int a02, int a10, int a11, int a12, int a20, int a21, int a22) {
		m00 = a00; m01 = a01; m02 = a02; m03 = 0;
		m10 = a10; m11 = a11; m12 = a12; m13 = 0;
		m20 = a20; m21 = a21; m22 = a22; m23 = 0;
	}

	// this = this × m, with the implied last row (0, 0, 0, 1)
	public void multiply(Matrix m) {
		// The old rotation is copied first because its entries are overwritten below while later
		// sums still need them.
		int a00 = m00, a01 = m01, a02 = m02, a10 = m10, a11 = m11, a12 = m12, a20 = m20, a21 = m21, a22 = m22;
		// The translation gains this rotation applied to m's offset; with identity and m.m03 =
		// 100, (4096 * 100) >> 12 = 100.
		m03 += (a00 * m.m03 + a01 * m.m13 + a02 * m.m23) >> 12;
		m13 += (a10 * m.m03 + a11 * m.m13 + a12 * m.m23) >> 12;
		m23 += (a20 * m.m03 + a21 * m.m13 + a22 * m.m23) >> 12;
		// A product of two 4096-scaled entries is scaled by 4096 twice, so >> 12 returns it to
		// 4096 = 1.0.
		m00 = (a00 * m.m00 + a01 * m.m10 + a02 * m.m20) >> 12;
		m01 = (a00 * m.m01 + a01 * m.m11 + a02 * m.m21) >> 12;
		m02 = (a00 * m.m02 + a01 * m.m12 + a02 * m.m22) >> 12;
		m10 = (a10 * m.m00 + a11 * m.m10 + a12 * m.m20) >> 12;
		m11 = (a10 * m.m01 + a11 * m.m11 + a12 * m.m21) >> 12;
		m12 = (a10 * m.m02 + a11 * m.m12 + a12 * m.m22) >> 12;
		m20 = (a20 * m.m00 + a21 * m.m10 + a22 * m.m20) >> 12;
		m21 = (a20 * m.m01 + a21 * m.m11 + a22 * m.m21) >> 12;
		m22 = (a20 * m.m02 + a21 * m.m12 + a22 * m.m22) >> 12;
	}
}
