public final class MathUtil2 {
	// a random value in [min, max)
	public static float length(float min, float max) {
		return min + GameLevel.random.nextFloat() * (max - min);
	}

	public static float randomRange(float min, float max) {
		return length(min, max);
	}

	public static float wrapAngle(float angle) {
		return angle % 360.0F;
	}

	public static double atan(double x) {
		if (x < 0.0)
			return -atan(-x);
		if (x > 1.0)
			return Math.PI / 2 - atan(1.0 / x);
		// arctan by its series on x/(1 + sqrt(1 + x^2)) (half angle, |t| <= 0.42)
		double t = x / (1.0 + Math.sqrt(1.0 + x * x));
		double t2 = t * t, term = t, sum = 0.0;
		for (int n = 1; n < 40; n += 2) {
			sum += term / n;
			term *= -t2;
		}
		return 2.0 * sum;
	}
}
