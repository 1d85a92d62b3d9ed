import java.util.Vector;

// one path of a map: its spawn and goal tiles (Integer tile indices)
public final class SpawnPath {
	Vector spawnTiles;
	Vector goalTiles;

	public SpawnPath() {
		this.spawnTiles = new Vector();
		this.goalTiles = new Vector();
	}
}
