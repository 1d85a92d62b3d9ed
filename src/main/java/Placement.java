/**
 * Holds a template index, a position offset and a tech-level index, passing each through the
 * serializer in a fixed order; origin is not serialized.
 */
public final class Placement {
    ProjectileType origin;
    float offsetX;
    float offsetY;
    int techLevelIndex;
    int templateIndex;
   
    public final void readFields(RecordSerializer serializer) {
        this.templateIndex = serializer.transferInt(this.templateIndex);
        this.offsetX = serializer.transferFloat(this.offsetX);
        this.offsetY = serializer.transferFloat(this.offsetY);
        this.techLevelIndex = serializer.transferInt(this.techLevelIndex);
   }
}
