/**
 * Mutable record whose index starts at -1, scale at 1, others zero or null.
 */
public final class ItemLayout
{
    String name = null;
    int kind = 0;
    int index = -1;
    float alpha = 0.0F;
    float scale = 1.0F;
    float offsetX = 0.0F;
    float offsetY = 0.0F;
}
