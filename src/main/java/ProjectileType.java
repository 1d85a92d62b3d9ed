/*
 * Reads a projectile template from an XML resource. The root tag's attributes fill the numeric
 * fields, the sprite file name and the faction. Each child tag that has attributes adds one Step,
 * in file order, used as the effect strength per tower tech level. After parsing, spawnOffset gets
 * its default and the sprite is loaded as this binding's Actor from /Projectiles/.
 */
import java.io.InputStream;
import java.util.Vector;

// a projectile template, read from /Projectiles/<name>.projectile:
// <Projectile sprite="x.sprite" kind="0" moveSpeed="300" faction="slow" offset="3"><Step value="0.3"/>...</Projectile>
public final class ProjectileType extends ActorBinding {
	String name;
	int kind;
	float moveSpeed;
	float spinRate;
	float lifetime;
	float duration;
	/**
	 * A negative value marks it unset; after parsing it then takes the value of duration.
	 */
	float spawnOffset = -1.0f;
	float blend;
	float bobAmplitude;
	float startX;
	float startY;
	float fireDelay;
	Faction faction = Faction.NONE;
	float offset;
	private Vector steps = new Vector();

	// effect strength for one tower tech level
	static final class Step {
		float value;
	}

	public ProjectileType(String path) {
		// "/Projectiles/arrow.projectile" gives "arrow".
		name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
		String sprite = null;
		try {
			InputStream in = getClass().getResourceAsStream(path);
			Element parser = new Element();
			parser.setInput(in, null);
			// The first next() lands on the root start tag, whose attributes are read below;
			// unknown keys are ignored.
			parser.next();
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String key = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if (key.compareTo("sprite") == 0)
					sprite = value;
				else if (key.compareTo("kind") == 0)
					kind = Integer.parseInt(value);
				else if (key.compareTo("faction") == 0)
					faction = value.compareTo("slow") == 0 ? Faction.SLOW : value.compareTo("blink") == 0 ? Faction.BLINK : Faction.NONE;
				else if (key.compareTo("moveSpeed") == 0)
					moveSpeed = Float.parseFloat(value);
				else if (key.compareTo("spinRate") == 0)
					spinRate = Float.parseFloat(value);
				else if (key.compareTo("lifetime") == 0)
					lifetime = Float.parseFloat(value);
				else if (key.compareTo("duration") == 0)
					duration = Float.parseFloat(value);
				else if (key.compareTo("spawnOffset") == 0)
					spawnOffset = Float.parseFloat(value);
				else if (key.compareTo("blend") == 0)
					blend = Float.parseFloat(value);
				else if (key.compareTo("bobAmplitude") == 0)
					bobAmplitude = Float.parseFloat(value);
				else if (key.compareTo("startX") == 0)
					startX = Float.parseFloat(value);
				else if (key.compareTo("startY") == 0)
					startY = Float.parseFloat(value);
				else if (key.compareTo("fireDelay") == 0)
					fireDelay = Float.parseFloat(value);
				else if (key.compareTo("offset") == 0)
					offset = Float.parseFloat(value);
			}
			int rootDepth = parser.getDepth();
			for (parser.next(); parser.getDepth() > rootDepth; parser.next()) {
				// Only the first attribute is read, whatever its name, so a step tag must put its
				// value first.
				if (parser.getEventType() == 2 && parser.getAttributeCount() > 0) {
					Step step = new Step();
					step.value = Float.parseFloat(parser.getAttributeValue(0));
					steps.addElement(step);
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("Can't read projectile " + path);
			e.printStackTrace();
		}
		if (spawnOffset < 0.0f)
			spawnOffset = duration;
		super.actor = new Actor(sprite, "/Projectiles/");
	}

	// the step of tech level `level`, the last one for higher levels
	final Step getStep(int level) {
		// With no steps, an empty Step with value 0 is returned.
		if (steps.size() == 0)
			return new Step();
		// With 3 steps, level 5 reads index 2.
		return (Step)steps.elementAt(Math.min(level, steps.size() - 1));
	}
}
