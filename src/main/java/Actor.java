/*
 * Loads a sprite's animations from an XML resource into a table keyed by animation id, then
 * answers lookups and draws frames. The constructor walks the file with Element: each child of the
 * root becomes an AnimationSet, and each start tag inside it becomes a Frame whose offsets hold
 * the anchor first and an optional "attack01" point after it. getFramePoint reads those offsets
 * back relative to the anchor. renderFrame places a frame so its anchor lands on the given
 * position, either plain or mirrored.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// a sprite: the animations of a tower, enemy or projectile, read from an XML sprite file:
// <Sprite><Animation name="idle" frameTime="0.1"><Frame image="a.png" x="8" y="8" attack01X="8" attack01Y="0"/>...</Animation>...</Sprite>
public final class Actor {
	/**
	 * Keyed by Integer ids from AnimationController.animationIdOf; a name that appears twice keeps
	 * only its last set.
	 */
	private Hashtable animations = new Hashtable();

	public Actor(String file, String dir) {
		// Image cache for this sprite only, so frames naming the same file share one Image instead
		// of loading it again.
		Hashtable images = new Hashtable();
		try {
			InputStream in = getClass().getResourceAsStream(dir + file);
			Element parser = new Element();
			parser.setInput(in, null);
			parser.next();
			int rootDepth = parser.getDepth();
			// kXML reports an end tag at the same depth as its start tag, so this loop stops at
			// the root's end tag.
			for (parser.next(); parser.getDepth() > rootDepth; parser.next()) {
				String name = null;
				float frameTime = 0.1f;
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					if (parser.getAttributeName(i).compareTo("name") == 0)
						name = parser.getAttributeValue(i);
					else if (parser.getAttributeName(i).compareTo("frameTime") == 0)
						frameTime = Float.parseFloat(parser.getAttributeValue(i));
				}
				AnimationSet set = new AnimationSet(frameTime, 0);
				int animationDepth = parser.getDepth();
				for (parser.next(); parser.getDepth() > animationDepth; parser.next()) {
					// Only start tags (XmlPullParser.START_TAG is 2) make frames; the matching end
					// tags of the frame elements are skipped here.
					if (parser.getEventType() != 2)
						continue;
					Frame frame = new Frame();
					frame.useMirrorTransform = true;
					Offset anchor = new Offset();
					Offset point = null;
					// The anchor always goes in at index 0, before any named point, even when the
					// tag has no x or y attribute.
					frame.offsets.addElement(anchor);
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						String key = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						if (key.compareTo("image") == 0) {
							if ((frame.image = (Image)images.get(value)) == null) {
								frame.image = Image.createImage(dir + value);
								images.put(value, frame.image);
							}
						} else if (key.compareTo("x") == 0) {
							anchor.x = Float.parseFloat(value);
						} else if (key.compareTo("y") == 0) {
							anchor.y = Float.parseFloat(value);
						} else if (key.startsWith("attack01")) {
							// Both attack01X and attack01Y write to the same Offset, which is
							// added once, whatever the order of the two attributes.
							if (point == null) {
								point = new Offset();
								point.name = "attack01";
								frame.offsets.addElement(point);
							}
							if (key.endsWith("X"))
								point.x = Float.parseFloat(value);
							else
								point.y = Float.parseFloat(value);
						}
					}
					set.items.addElement(frame);
				}
				animations.put(new Integer(AnimationController.animationIdOf(name)), set);
			}
			in.close();
		} catch (Exception e) {
			// Any parse or image failure ends loading here and keeps the sets read so far.
			System.out.println("Can't read sprite " + dir + file);
			e.printStackTrace();
		}
	}

	final AnimationSet getAnimationSet(int id) {
		return (AnimationSet)animations.get(new Integer(id));
	}

	final boolean hasAnimation(int id) {
		return getAnimationSet(id) != null;
	}

	// writes the named point of frame `frame` of `animation`, relative to the frame's anchor, into out
	final boolean getFramePoint(String name, int animation, int frame, Point out) {
		AnimationSet set = getAnimationSet(animation);
		if (set == null || set.items.size() == 0)
			return false;
		// The frame index wraps, so with 4 frames a request for frame 6 reads frame 2.
		Frame f = (Frame)set.items.elementAt(frame % set.items.size());
		// Starts at 1 to skip the anchor; with anchor (8, 8) and attack01 (8, 0), out becomes (0,
		// -8).
		for (int i = 1; i < f.offsets.size(); i++) {
			Offset point = (Offset)f.offsets.elementAt(i);
			if (name.compareTo(point.name) == 0) {
				Offset anchor = (Offset)f.offsets.elementAt(0);
				out.x = point.x - anchor.x;
				out.y = point.y - anchor.y;
				return true;
			}
		}
		return false;
	}

	// draws the frame with its anchor at (x, y); mode 1 draws it mirrored
	static boolean renderFrame(OffsetRenderer renderer, Frame frame, float x, float y, int mode) {
		int drawX = 0;
		int drawY = 0;
		Offset offset;
		if (frame.offsets != null && frame.offsets.size() >= 1 && (offset = (Offset)frame.offsets.elementAt(0)) != null) {
			// Mirrored, the anchor counts from the right edge: width 32, anchor x 8, x 100 gives
			// 76, so the flipped anchor column (24) lands on 100.
			drawX = (int)(mode == 1 && frame.image != null ? x - frame.image.getWidth() + offset.x : x - offset.x);
			drawY = (int)(y - offset.y);
		}
		if (frame.image != null) {
			if (mode == 1) {
				if (frame.useMirrorTransform)
					renderer.drawImageRegion(frame.image, 0, 0, frame.image.getWidth(), frame.image.getHeight(), Sprite.TRANS_MIRROR, drawX, drawY, 0);
				else
					renderer.drawImage(frame.mirroredImage, drawX, drawY, 0);
			} else {
				renderer.drawImage(frame.image, drawX, drawY, 0);
			}
		}
		return true;
	}

	static void drawImage(OffsetRenderer renderer, Image image, int x, int y, int anchor) {
		renderer.drawImage(image, x, y, anchor);
	}
}
