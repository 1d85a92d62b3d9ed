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
        InputStream in = getClass().getResourceAsStream(inputString);
        Element obj = new Element();
        try {
            obj.setInput(in, null);
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        try
        {
            obj.nextTag();
            String filename = null;
            int count = obj.getAttributeCount();
            for(int i = 0; i < count; i++)
            {
                String s1 = obj.getAttributeName(i);
                String s2 = obj.getAttributeValue(i);
                if(s1.compareTo("sprite") == 0)
                {
                    filename = s2;
                    continue;
                }
                if(s1.compareTo("speed") == 0)
                {
                    speed = Float.parseFloat(s2) * GameConfig.uiScale;
                    continue;
                }
                if(s1.compareTo("health") == 0)
                {
                    health = Integer.parseInt(s2);
                    health *= 0.9F;
                    continue;
                }
                if(s1.compareTo("healthBarOffset") == 0)
                {
                    Float.parseFloat(s2);
                    continue;
                }
                if(s1.compareTo("damage") == 0)
                {
                    damage = Integer.parseInt(s2);
                    continue;
                }
                if(s1.compareTo("score") == 0)
                {
                    score = Integer.parseInt(s2);
                    continue;
                }
                if(s1.compareTo("resources") == 0)
                {
                    resources = Integer.parseInt(s2);
                    continue;
                }
                if(s1.compareTo("movementSound") != 0 && (!s1.startsWith("movementSound") || !s1.endsWith("Volume")) && (!s1.startsWith("movementSound") || !s1.endsWith("PitchVariance")) && (!s1.startsWith("movementSound") || !s1.endsWith("VolumeVariance")) && s1.compareTo("deathSound") != 0 && (!s1.startsWith("deathSound") || !s1.endsWith("Volume")) && (!s1.startsWith("deathSound") || !s1.endsWith("PitchVariance")) && (!s1.startsWith("deathSound") || !s1.endsWith("VolumeVariance")))
                {
                    if(s1.compareTo("renderFirstUponDeath") != 0)
                    {
                        if(s1.compareTo("type") == 0)
                            type = ToggleState.OFF;
                        else
                        if(s1.compareTo("mirrorHorizontal") == 0)
                            mirrorHorizontal = s2.compareTo("no") != 0;
                    } else
                    {
                        s2.compareTo("yes");
                    }
                }
            }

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
        try {
            in.close();
        } catch(Exception e2) {}
    }
}
