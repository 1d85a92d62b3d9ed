// base of everything placed on the map (towers, walkers, projectiles); a plain Entity marks a blocked tile
public class Entity implements Measurer {
	static final int BUILD_STATUS_REMOVED = 1;
	static final int DEFAULT_DEPTH = 0;
	static final float DEFAULT_SPEED = 1.0F;

	private static int nextId = 1;
	private static Entity blocker = null;

	ActorBinding binding;
	AnimationController animator;
	float x;
	float y;
	int tileIndex;
	int status = BUILD_STATUS_REMOVED;
	int id;
	int zIndex;
	float mSpeed;
	boolean animHalfway;

	public Entity(ActorBinding binding) {
		this.binding = binding;
		this.animator = new AnimationController(binding == null ? null : binding.actor);
		this.id = nextId++;
	}

	// the one shared marker of a blocked tile
	public static Entity create() {
		if (blocker == null)
			blocker = new Entity(null);
		return blocker;
	}

	public static int getNextId() {
		return nextId;
	}

	public static void setNextId(int id) {
		nextId = id;
	}

	public void render(OffsetRenderer renderer, float deltaTime) {
	}

	public boolean update(float deltaTime) {
		return false;
	}

	public void serialize(RecordSerializer serializer) {
		this.id = serializer.transferInt(this.id);
		this.x = serializer.transferFloat(this.x);
		this.y = serializer.transferFloat(this.y);
		this.tileIndex = serializer.transferInt(this.tileIndex);
	}

	// depth order: by y, equal y gives 0 (Sorter relies on it)
	public int measure(Object obj) {
		Entity other = (Entity) obj;
		if (this.y < other.y)
			return -1;
		if (this.y > other.y)
			return 1;
		return 0;
	}
}
