public final class Placement {
    ProjectileType origin;
    float offsetX;
    float offsetY;
    int width;
    int height;
   
    public final void readFields(RecordSerializer serializer) {
        this.height = serializer.transferInt(this.height);
        this.offsetX = serializer.transferFloat(this.offsetX);
        this.offsetY = serializer.transferFloat(this.offsetY);
        this.width = serializer.transferInt(this.width);
   }
}
