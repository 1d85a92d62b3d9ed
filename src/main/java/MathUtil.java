public final class MathUtil
{
    public static boolean isNearZero(float px)
    {
        return (px >= -0.001f && px <= 0.001f);
    }
    
    public static int distanceSquared(int x1, int y1, int x2, int y2)
    {
        return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
    }
    
    public static float wrapValue(float px, float py, float radius)
    {
        while (px >= radius)
            px -= radius;
        while (px < 0)
            px += radius;
        return px;
    }
    
    static float sqrtFast(float sqrt)
    {
        if(sqrt < 0)
        {
            // reciprocal of the bit-trick inverse square root approximation
            float approx = Float.intBitsToFloat(1597463007 - (Float.floatToIntBits(sqrt) >> 1));
            sqrt = 1.0f / (approx * (1.5f - 0.5f * sqrt * approx * approx));
        }
        else
            sqrt = (float)Math.sqrt(sqrt);
        
        return sqrt;
    }
}
