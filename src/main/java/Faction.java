// effect a projectile leaves on the walker it hits
public final class Faction {
	public static final Faction NONE = new Faction(0);
	public static final Faction SLOW = new Faction(1);
	public static final Faction BLINK = new Faction(2);

	private Faction(int id) {
	}
}
