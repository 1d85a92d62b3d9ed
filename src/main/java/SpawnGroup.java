// spawn state of one entry of the current wave
public final class SpawnGroup {
	Enemy enemy;
	int remaining;
	float spawnTimer;
	float elapsed;
	float health;
	int alive;

	/**
	 * Each field goes through the serializer and takes back the value it returns, in a fixed order
	 * that records rely on; enemy is not transferred.
	 */
	public final void serialize(RecordSerializer serializer) {
		this.remaining = serializer.transferInt(this.remaining);
		this.spawnTimer = serializer.transferFloat(this.spawnTimer);
		this.elapsed = serializer.transferFloat(this.elapsed);
		this.health = serializer.transferFloat(this.health);
		this.alive = serializer.transferInt(this.alive);
	}
}
