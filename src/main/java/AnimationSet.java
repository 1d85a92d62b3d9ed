/*
 * Stores a scale factor alongside a Vector of items that starts empty.
 */
import java.util.Vector;

public final class AnimationSet {
    Vector items;
    float scale;

    AnimationSet(float scale, int count) {
        this.scale = scale;
        this.items = new Vector();
    }
}
