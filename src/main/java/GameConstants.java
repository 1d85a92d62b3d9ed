/**
 * distanceScale copies GameConfig.uiScale once, when this class is initialized.
 */
public final class GameConstants {
	public static float distanceScale = GameConfig.uiScale;
	public static float damageDivisor = 1.0F;
}
