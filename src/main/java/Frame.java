import java.util.Vector;

import javax.microedition.lcdui.Image;

// one image of an animation with its anchor and named points
public final class Frame {
	Image image;
	Image mirroredImage;
	boolean useMirrorTransform;
	Vector offsets = new Vector();
}
