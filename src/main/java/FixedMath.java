// Fixed-point trigonometry: angles are 4096 a turn and results are scaled by 4096.
public class FixedMath {

	private static final int[] SIN = new int[4096];

	static {
		for (int i = 0; i < 4096; i++) {
			SIN[i] = (int) Math.floor(Math.sin(i * Math.PI / 2048) * 4096 + 0.5);
		}
	}

	public static int sin(int angle) {
		return SIN[angle & 4095];
	}

	public static int cos(int angle) {
		return SIN[(angle + 1024) & 4095];
	}

	/**
	 * The angle of the point (a, b), from the positive a axis towards the positive b axis, in
	 * 0..4095. The first-octant angle is found by bisection on sin and cos.
	 */
	public static int atan2(int a, int b) {
		int x = Math.abs(a), y = Math.abs(b);
		int low = 0, high = 1024;
		while (low < high) {
			int mid = (low + high) >> 1;
			if ((long) SIN[mid] * x < (long) SIN[mid + 1024] * y) {
				low = mid + 1;
			} else {
				high = mid;
			}
		}
		if (a < 0) {
			low = 2048 - low;
		}
		if (b < 0) {
			low = -low;
		}
		return low & 4095;
	}
}
