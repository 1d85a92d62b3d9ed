/**
 * Keeps process-wide settings as public static fields with default values; any class can read or
 * assign them directly, and two setters replace the version and label strings. Nothing
 * synchronizes access, so writes from several threads are not coordinated.
 */
public final class GameConfig {
   public static Screen screen = null;
   public static float uiScale = 0.75F;
   public static boolean paused = false;
   public static boolean muted = false;
   public static boolean showFps = false;
   public static boolean fullscreen = false;
   public static boolean vibrate = false;
   public static boolean landscape = false;
   public static boolean trialMode = false;
   public static boolean debugBounds = false;
   public static boolean debugKeys = false;
   public static boolean recenterCamera = false;
   public static int selectedIndex = -1;
   public static int lastSelectedIndex = -1;
   public static long startTime = -1L;
   public static int alpha = 224;
   public static boolean loaded = false;
   public static String version = "1.0.0";
   public static String label = "";
   public static float touchSlop = 15.0F;

   /**
    * The argument is stored as given, null included, replacing the default.
    */
   public static void setVersion(String version) {
      GameConfig.version = version;
   }

   public static void setLabel(String label) {
      GameConfig.label = label;
   }
}
