/*
 * Builds one tower type from a resource read through Element. The first element's attributes give
 * the sprite file and mirroring. Each element under TechLevels becomes a TechLevel with parsed
 * stats and a projectile type looked up by name in the passed list. After parsing, it creates the
 * Actor and checks whether the alternate frame layout exists. The static helpers share class-wide
 * state: updateSegments fills static arrays with the outline of one tower's range plus fixed RGBA
 * colours, and drawCircle draws a single cached range image chosen from the attack radius. Both
 * hold data for only one tower at a time.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TowerType extends ActorBinding
{

 
    /**
     * 74 points: positions hold x,y pairs (148 floats), and each colour array holds RGBA
     * quadruples (296 ints).
     */
    private static int SEGMENT_COUNT = 74;
    private static float[] segmentPositions = new float[SEGMENT_COUNT << 1];
    private static int[] outlineColorA = new int[SEGMENT_COUNT << 2];
    private static int[] highlightColorA = new int[SEGMENT_COUNT << 2];
    private static int[] shadowColorA = new int[SEGMENT_COUNT << 2];
    private static int[] accentColorA = new int[SEGMENT_COUNT << 2];
 
    /**
     * TechLevel entries in file order.
     */
    Vector levels;
    boolean mirrorHorizontal;
    private boolean useAltFrames;
    public int type;//it is Tower type
    
    public static Image circleImage = null;
    /**
     * Index in CIRCLE_IMAGE_NAMES of the image held in circleImage; -1 means none has been picked
     * yet.
     */
    public static int circleIndex = -1;
    private static final String[] CIRCLE_IMAGE_NAMES = new String[] { "RedCircle108.png", "GreenCircle108.png","RedCircle180.png","GreenCircle180.png",
    	"RedCircle218.png", "GreenCircle218.png", "RedCircle.png", "GreenCircle.png"};

    public TowerType(String path, Vector projectileTypes) {
    	String spriteFileName = null;
        this.levels = null;
        this.mirrorHorizontal = true; 
		// The type code comes from the exact resource path; a path not listed here keeps the
		// default 0.
		if (path.equals("/Towers/tower_gatling.tower")) {
			this.type = 0;
		} else if (path.equals("/Towers/tower_goo.tower")) {
			this.type = 1;
		} else if (path.equals("/Towers/tower_missile.tower")) {
			this.type = 2;
		} else if (path.equals("/Towers/tower_lightning.tower")) {
			this.type = 4;
		} else if (path.equals("/Towers/tower_flame.tower")) {
			this.type = 3;
		} else if (path.equals("/Towers/tower_mortar.tower")) {
			this.type = 5;
		}
		
         this.levels = new Vector();
         InputStream resourceStream = this.getClass().getResourceAsStream(path);
         Element rootElement = new Element();


         try
         {
             rootElement.setInput(resourceStream, null);
         }
         catch(PositionalException innerExc)
         {
             PositionalException error2 = innerExc;
             error2.printStackTrace();
         }
         try
         {
        	 // Only the sprite and mirrorHorizontal attributes take effect here; the sound
        	 // attributes are matched but not used.
        	 rootElement.next();
             int firstLoop = rootElement.getAttributeCount();
             
             for(int i = 0; i < firstLoop; i++)
             {
                 String attributeName = rootElement.getAttributeName(i);
                 String attributeValue = rootElement.getAttributeValue(i);
                 if(attributeName.compareTo("sprite") == 0)
                 {
                	 spriteFileName = attributeValue;
                 } else if(attributeName.compareTo("attackSound") == 0)
                 {

                 } else if(attributeName.compareTo("attackSoundVolume") == 0)
                 {

                 } else// mirrorHorizontal
                 if(attributeName.compareTo("mirrorHorizontal") == 0)
                 {
                	 // Mirroring is on unless the value is exactly "no".
                	 this.mirrorHorizontal = attributeValue.compareTo("no") != 0;
                 }
             }

         }
         catch(IOException fileReadExc)
         {
             IOException error0 = fileReadExc;
             error0.printStackTrace();
         }
         catch(PositionalException innerExc)
         {
             PositionalException error = innerExc;
             error.printStackTrace();
         }
         try
         {
        	 // The reader must be on the TechLevels element; the next call moves it to the first
        	 // level.
        	 rootElement.next();
             rootElement.require(2, null, "TechLevels");
             rootElement.next();

             
             
             
             for(String name = rootElement.getName(); name != "TechLevels"; name = rootElement.getName())
             {
                 String projectileName = null;
                 TechLevel newLevel = new TechLevel();
                 int j = rootElement.getAttributeCount();
                 // Unknown attribute names are skipped, and a level without an attribute keeps the
                 // TechLevel default.
                 for(int k = 0; k < j; k++)
                 {
                     String attributeName = rootElement.getAttributeName(k);
                     String attributeValue = rootElement.getAttributeValue(k);
                     if(attributeName.compareTo("projectile") == 0)
                     {
                          projectileName = attributeValue;
                     } else if(attributeName.compareTo("fireDisplayTime") == 0)
                     {
                         newLevel.fireDisplay = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("minDamage") == 0)
                     {
                         newLevel.minDamage = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("maxDamage") == 0)
                     {
                         newLevel.maxDamage = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("turnSpeed") == 0)
                     {
                         newLevel.turnSpeed = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("reloadSpeed") == 0)
                     {
                         newLevel.fireInterval = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("attackRadius") == 0)
                     {
                         newLevel.attackRadius = Float.parseFloat(attributeValue);
                         // Radii are doubled and their squares cached, so a file value of 54
                         // becomes 108 with a square of 11664, which lets range checks skip a
                         // square root.
                         newLevel.attackRadius *= 2.0F;
                         newLevel.attackRadiusSq = newLevel.attackRadius * newLevel.attackRadius;
                         
                     }
                     else if(attributeName.compareTo("fieldOfView") == 0)
                     {
                         newLevel.aimTolerance = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("minAttackRadius") == 0)
                     {
                         newLevel.minAttackRadius = Float.parseFloat(attributeValue);
                         newLevel.minAttackRadius *= 2.0F;
                         newLevel.minAttackRadiusSq = newLevel.minAttackRadius * newLevel.minAttackRadius;
                     } else if(attributeName.compareTo("projectileSpawnDelay") == 0)
                     {
                    	 newLevel.fireOffset = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("cost") == 0)
                     {
                    	 newLevel.cost = Integer.parseInt(attributeValue);
                     } else if(attributeName.compareTo("splashDamageModifier") == 0)
                     {
                    	 newLevel.splashFactor = Float.parseFloat(attributeValue);
                     } else if(attributeName.compareTo("splashDamageRange") == 0)
                     {
                    	 // Splash range is scaled by the distance factor and then doubled like the
                    	 // other radii.
                    	 newLevel.splashRadius = Float.parseFloat(attributeValue) * GameConstants.distanceScale;
                    	 newLevel.splashRadius *= 2;
                     } else if(attributeName.compareTo("particleSystem") == 0 || attributeName.compareTo("particleSystem") == 0)
                     {

                     } else if(attributeName.compareTo("fireWhenEnemyEnters") == 0)
                     {
                         attributeValue.compareTo("attackRange");
                     }
                     
                 } //end k-loop

                 // Looks up the projectile by exact name in the supplied list and takes the first
                 // match; with no match, projectileClass stays unset.
                 if(projectileName != null)
                 {
                     int k = 0;
                     while(k < projectileTypes.size()) 
                     {
                         ProjectileType type = (ProjectileType)projectileTypes.elementAt(k);
                         if(type != null && type.name != null && type.name.compareTo(projectileName) == 0)
                         {
                             newLevel.projectileClass = type;
                             break;
                         } 
                         k++;
                     }
                     // For kind 3 projectiles, both damage bounds are divided by the shared damage
                     // divisor after parsing.
                     if(newLevel.projectileClass != null && newLevel.projectileClass.kind == 3)
                     {
                    	 newLevel.minDamage /= GameConstants.damageDivisor;
                    	 newLevel.maxDamage /= GameConstants.damageDivisor;
                     }
                 }
                 this.levels.addElement(newLevel);
                 // Two steps move past this level element to the next level or to the closing
                 // event; an event of type 3 named TechLevels ends the loop.
                 rootElement.next();
                 rootElement.next();
                 int l = rootElement.getEventType();
                 if(rootElement.getName().compareTo("TechLevels") == 0 && l == 3) {
                     break;
                 }
                 
             }

             System.gc();
         } //end 
         catch(IOException fileReadExc)
         {
             IOException error0 = fileReadExc;
             error0.printStackTrace();
         }
         catch(PositionalException innerExc)
         {
             PositionalException error = innerExc;
             error.printStackTrace();
         }
         // The actor is built even if parsing failed, using whatever sprite name was read.
         super.actor = new Actor(spriteFileName, "/Towers/");
         // Whether animation 13 exists decides which frame offset getSpriteIndex applies.
         this.useAltFrames = super.actor.hasAnimation(13);
         try {
             resourceStream.close();
         } catch (Exception e) {
         } 
         
         System.gc();
         // Drops spare capacity, because the list no longer grows.
         this.levels.trimToSize();
	}

    /**
     * Maps a frame number to a sprite index: param 2 gives 12 normally, or 15 when the alternate
     * frames exist.
     */
    public final int getSpriteIndex(int param) {
        if (this.useAltFrames == false) {
            return offsetIndex(param);
        }
        return param + 13;
    }

    public static int offsetIndex(int param) {
        return param + 10;
    }

    /**
     * Without a minimum radius it writes 37 points: the origin, then 36 rim points stepped by
     * 360/35, about 10.29 degrees, so the last one passes 360 and closes the fan. With a minimum
     * radius it writes 74 points, alternating outer and inner radius at the angle (i/2) times that
     * step, which forms a ring strip.
     */
    public static void updateSegments(Tower tower) {
        int count = tower.techLevel.minAttackRadius > 0.001f ? SEGMENT_COUNT : SEGMENT_COUNT / 2;
        for (int i = 0; i < count; ++i) {
            float angle;
            float radius;
            if (tower.techLevel.minAttackRadius < 0.001f) {
                angle = 360.0f / (SEGMENT_COUNT / 2 - 2) * i;
                radius = (float)tower.techLevel.attackRadius;
                if (i == 0) {
                    segmentPositions[0] = 0.0f;
                    segmentPositions[1] = 0.0f;
                }
                else {
                    segmentPositions[i << 1] = (float)(radius * Math.cos(Math.toRadians(angle)));
                    segmentPositions[(i << 1) + 1] = (float)(radius * Math.sin(Math.toRadians(angle)));
                }
            }
            else {
                final float sinValue = 360.0f / (SEGMENT_COUNT / 2 - 2) * (i / 2);
                if (i % 2 == 0) {
                    final float cosValue = (float)tower.techLevel.attackRadius;
                    segmentPositions[i << 1] = (float)(cosValue * Math.cos(Math.toRadians(sinValue)));
                    segmentPositions[(i << 1) + 1] = (float)(cosValue * Math.sin(Math.toRadians(sinValue)));
                }
                else {
                    radius = (float)tower.techLevel.minAttackRadius;
                    segmentPositions[i << 1] = (float)(radius * Math.cos(Math.toRadians(sinValue)));
                    segmentPositions[(i << 1) + 1] = (float)(radius * Math.sin(Math.toRadians(sinValue)));
                }
            }
            // Each point written gets the same fixed RGBA values; only the geometry depends on the
            // tower.
            outlineColorA[i << 2] = 32;
            outlineColorA[(i << 2) + 1] = 160;
            outlineColorA[(i << 2) + 2] = 56;
            outlineColorA[(i << 2) + 3] = 255;
            highlightColorA[i << 2] = 128;
            highlightColorA[(i << 2) + 1] = 255;
            highlightColorA[(i << 2) + 2] = 128;
            highlightColorA[(i << 2) + 3] = 255;
            shadowColorA[i << 2] = 192;
            shadowColorA[(i << 2) + 1] = 0;
            shadowColorA[(i << 2) + 2] = 0;
            shadowColorA[(i << 2) + 3] = 255;
            accentColorA[i << 2] = 255;
            accentColorA[(i << 2) + 1] = 92;
            accentColorA[(i << 2) + 2] = 92;
            accentColorA[(i << 2) + 3] = 255;
        }
    }

	/**
	 * flag chooses the red image when true and the green one when false.
	 */
	public static void drawCircle(OffsetRenderer renderer, Tower tower, boolean flag) {
        float radius = (float) tower.techLevel.attackRadius;
        float posX = tower.x;
        float posY = (float) tower.y;
        int index;
        // Only radii of exactly 108, 180 and 218 have their own images; any other radius uses the
        // generic pair.
        if (radius == 108.0f) {
            index = (flag ? 0 : 1);
        }
        else if (radius == 180.0f) {
            index = (flag ? 2 : 3);
        }
        else if (radius == 218.0f) {
            index = (flag ? 4 : 5);
        }
        else {
            index = (flag ? 6 : 7);
        }
        // the cached circle image is only reloaded when a different one is needed
        if (index != circleIndex) {
            circleIndex = index;
            circleImage = null;
        }
        // A failed load is printed and leaves circleImage null, so nothing is drawn and the load
        // is tried again on the next call.
        try {
            if (circleImage == null) {
                circleImage = Image.createImage("/Towers/" + CIRCLE_IMAGE_NAMES[circleIndex]);
            }
        }
        catch (IOException e) {
            System.out.println("Can't read circle: " + e);
        }
        if (circleImage != null) {
            // Drawn centred on the tower position.
            renderer.drawImage(circleImage, (int) posX, (int) posY, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
