// one tech level of a tower, read from the TechLevels section of a .tower file
public final class TechLevel {
	/**
	 * No field has an initializer, so each starts at 0, or null for projectileClass, until it is
	 * set.
	 */
	int cost;
	float fireDisplay;
	float minDamage;
	float maxDamage;
	float turnSpeed;
	float fireInterval;
	float attackRadius;
	float attackRadiusSq;
	float minAttackRadius;
	float minAttackRadiusSq;
	float aimTolerance;
	float fireOffset;
	float splashFactor;
	float splashRadius;
	ProjectileType projectileClass;
}
