/**
 * Static numeric helpers: a tolerance test, squared distance, range wrapping, square roots, random
 * ranges drawn from GameLevel's shared generator, and an arctangent computed by a series.
 */
public final class MathUtil
{
    public static boolean isNearZero(float px)
    {
        return (px >= -0.001f && px <= 0.001f);
    }
    
    public static int distanceSquared(int x1, int y1, int x2, int y2)
    {
        // Uses int arithmetic, so large coordinates can overflow.
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }
    
    public static float wrapValue(float px, float py, float radius)
    {
        // Steps one radius at a time, so 7.5 with radius 3 gives 1.5, and the radius must be
        // positive for the loops to end.
        while (px >= radius)
            px -= radius;
        while (px < 0)
            px += radius;
        return px;
    }
    
    static float sqrtFast(float value)
    {
        if(value < 0)
        {
            // reciprocal of the bit-trick inverse square root approximation
            float approx = Float.intBitsToFloat(1597463007 - (Float.floatToIntBits(value) >> 1));
            value = 1.0f / (approx * (1.5f - 0.5f * value * approx * approx));
        }
        else
            value = (float)Math.sqrt(value);
        
        return value;
    }
    
    // a random value in [min, max)
    public static float randomRange(float min, float max)
    {
        return min + GameLevel.random.nextFloat() * (max - min);
    }
    
    public static float wrapAngle(float angle)
    {
        // Java's % keeps the dividend's sign, so -370 gives -10.
        return angle % 360.0F;
    }
    
    public static double atan(double x)
    {
        // Odd symmetry and pi/2 minus atan(1/x) reduce the input to [0, 1].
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
