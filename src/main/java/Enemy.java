/*
 * Builds an enemy by reading the attributes of the first tag in the resource at the given path.
 * Speed, health, damage, score, resources, type and mirroring are filled in over their defaults,
 * and the Actor is then created for the sprite under the enemies folder. An IOException or
 * PositionalException raised while reading is printed, which ends the attribute pass and skips
 * creating the Actor. The stream is closed at the end either way.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Enemy extends ActorBinding
{
    ToggleState type;
    float speed = 1f;
    float health;
    int damage;
    int score = 0;
    int resources = 0;
    boolean mirrorHorizontal;
    Vector entries;
    
    public Enemy(String inputString)
    {
        mirrorHorizontal = true;
        damage = 1;
        health = 100f;
        type = ToggleState.ON;
        entries = new Vector();
        // The path is resolved against this class, so it names a classpath resource.
        InputStream in = getClass().getResourceAsStream(inputString);
        Element parser = new Element();
        try {
            // A failure here is only printed, and parsing still goes on with the same parser.
            parser.setInput(in, null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        try
        {
            // Moves to the first start tag, and only that tag's attributes are read.
            parser.nextTag();
            String filename = null;
            int count = parser.getAttributeCount();
            for(int i = 0; i < count; i++)
            {
                String key = parser.getAttributeName(i);
                String value = parser.getAttributeValue(i);
                if(key.compareTo("sprite") == 0)
                {
                    filename = value;
                    continue;
                }
                if(key.compareTo("speed") == 0)
                {
                    // Scales the file value by the UI scale, so 2 at scale 1.5 gives 3.
                    speed = Float.parseFloat(value) * GameConfig.uiScale;
                    continue;
                }
                if(key.compareTo("health") == 0)
                {
                    // Parsed as an integer and then cut to 90 percent, so 200 becomes 180.0.
                    health = Integer.parseInt(value);
                    health *= 0.9F;
                    continue;
                }
                if(key.compareTo("healthBarOffset") == 0)
                {
                    Float.parseFloat(value);
                    continue;
                }
                if(key.compareTo("damage") == 0)
                {
                    damage = Integer.parseInt(value);
                    continue;
                }
                if(key.compareTo("score") == 0)
                {
                    score = Integer.parseInt(value);
                    continue;
                }
                if(key.compareTo("resources") == 0)
                {
                    resources = Integer.parseInt(value);
                    continue;
                }
                // Sound keys, together with their Volume, PitchVariance and VolumeVariance
                // variants, are skipped, and the remaining keys are checked here.
                if(key.compareTo("movementSound") != 0 && (!key.startsWith("movementSound") || !key.endsWith("Volume")) && (!key.startsWith("movementSound") || !key.endsWith("PitchVariance")) && (!key.startsWith("movementSound") || !key.endsWith("VolumeVariance")) && key.compareTo("deathSound") != 0 && (!key.startsWith("deathSound") || !key.endsWith("Volume")) && (!key.startsWith("deathSound") || !key.endsWith("PitchVariance")) && (!key.startsWith("deathSound") || !key.endsWith("VolumeVariance")))
                {
                    if(key.compareTo("renderFirstUponDeath") != 0)
                    {
                        // The presence of a type attribute switches to OFF whatever its value is.
                        if(key.compareTo("type") == 0)
                            type = ToggleState.OFF;
                        else
                        if(key.compareTo("mirrorHorizontal") == 0)
                            mirrorHorizontal = value.compareTo("no") != 0;
                    } else
                    {
                        value.compareTo("yes");
                    }
                }
            }

            // If no sprite attribute was found, filename is still null here.
            super.actor = new Actor(filename, "/Enemies/");
            System.gc();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(PositionalException positionalexception)
        {
            positionalexception.printStackTrace();
        }
        // The close exception is swallowed, and the stream is closed even when parsing failed.
        try {
            in.close();
        } catch(Exception e2) {}
    }
}
