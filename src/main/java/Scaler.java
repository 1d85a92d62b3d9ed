/*
 * Holds an item vector, a count and three scale factors, each starting at 1.
 */
import java.util.Vector;

public final class Scaler
{
    Vector items = new Vector();
    int count = 0;
    float scaleValues[] = new float[3];
    
    public Scaler()
    {
        for (int i = 0; i < 3; i++)
            scaleValues[i] = 1f;
    }
}
