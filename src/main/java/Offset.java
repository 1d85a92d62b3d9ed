// a point of a sprite frame: offsets[0] is the anchor, others are named (e.g. "attack01", the muzzle)
public final class Offset {
	float x;
	float y;
	String name;
}
