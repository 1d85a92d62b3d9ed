/**
 * Search node for PathFinder; measure orders nodes by cost, returning -1 when cheaper and 1
 * otherwise, never 0.
 */
public final class PathNode implements Measurer {
    int state;
    PathNode parent;
    float cost;
    int x;
    int y;
    int index;
    int steps;

    public PathNode(PathFinder finder) {
        super();
    }

    public final int measure(Object obj) {
        PathNode other = (PathNode) obj;

        if (cost < other.cost) {
            return -1;
        }

        return 1;
    }

}
