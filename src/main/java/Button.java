/*
 * Builds one menu button from an element's attributes and then animates and draws it each frame.
 * The constructor parses geometry, image names, selector names and label settings, loads the
 * images from the /UserInterface/ resource folder, and turns the label key into translated text
 * through setLabel. The owning screen then calls update to advance the fade, slide and scale
 * values, and calls draw to paint the image for the current state, followed by the label. A button
 * with a parent takes its position relative to that parent's centre and fades in or out according
 * to the parent's expanding flag.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Button
{
	String name;
	String pressSelector = null;
	String releaseSelector = null;
	String holdSelector = null;
	String exitSelector = null;

	/**
	 * Read straight from the attributes: for a root button this is its screen position in 0..1
	 * units, while for a child it is an offset added to the parent's centre in update.
	 */
	float centerX;
	float centerY;
	float x;
	float y;
	/**
	 * Stored as half extents because the constructor halves the parsed value, so width 0.2 becomes
	 * 0.1.
	 */
	float width;
	float height;
	/**
	 * Half size plus expandHitRegion; for example width 0.2 and expandHitRegion 0.05 give 0.1 +
	 * 0.05 = 0.15.
	 */
	float expandedWidth;
	float expandedHeight;
	Image image;
	private Image disabledImage;
	private Image selectionImage;
	Image toggleImage;

	TextLabel label;
	private Alignment labelAlignment;
	Color labelColor;
	private float labelOffsetX;
	float labelOffsetY;
	private int labelFontSize;
	private float labelWidth;
	private float labelHeight;
	boolean labelAlignedToImage;

	private AnimationType animationType;

	ButtonState state;
	/**
	 * Only update changes this for child buttons, and draw reads it for the fade cut-off and the
	 * label gate. The no-argument constructor leaves it at 0.
	 */
	float alpha;
	private float scale;
	/**
	 * Added to y in draw before the value is scaled to pixels, so it shifts only the image, not
	 * the label.
	 */
	float offsetY;

	boolean hidden;
	boolean pressed;
	boolean expanding;
	private boolean fadeAnimation;
	private boolean translateAnimation;
	boolean hasToggleImage;
	boolean toggled;
	boolean hideLabel = false; // the owner draws the label itself

	public boolean disabled = false;

	private MainMenuScreen2 owner;
	private Button parent;

	/**
	 * The change per update call is delta / fadeSpeed, so reaching full fade takes a total delta
	 * of 0.2; for example, a delta of 0.05 moves alpha by 0.25, and four calls take it from 1 to
	 * 0.
	 */
	private static float fadeSpeed = 0.2f;
	static float scaleSpeed = 0.1f;

	/**
	 * Leaves every field at its Java default, including a null state and zero alpha, so draw picks
	 * no image until the fields are set by hand.
	 */
	public Button()
	{

	}

	public Button(MainMenuScreen2 owner, Element buttonElement, Button parent)
	{
		this.parent = parent;
		this.owner = owner;

		centerX = 0.0f;
		centerY = 0.0f;
		width = 0.0f;
		height = 0.0f;
		x = 0.0f;
		y = 0.0f;
		alpha = 1.0f;
		scale = 1.0f;
		image = null;
		disabledImage = null;
		toggleImage = null;
		expandedWidth = 0.0f;
		expandedHeight = 0.0f;

		state = ButtonState.NORMAL;
		animationType = AnimationType.NONE;

		pressSelector = null;
		releaseSelector = null;
		holdSelector = null;
		exitSelector = null;

		label = null;
		hidden = false;
		pressed = false;
		expanding = true;
		fadeAnimation = false;
		translateAnimation = true;
		toggled = false;
		hasToggleImage = false;
		offsetY = 0.0f;
		label = null;
		labelAlignment = Alignment.CENTER;
		labelOffsetX = 0.0f;
		labelOffsetY = 0.0f;
		labelFontSize = 8;
		labelWidth = 0.05f;
		labelHeight = 0.057f;
		labelColor = new Color();
		labelColor.setRed(0);
		labelColor.setGreen(0);
		labelColor.setBlue(0);

		String pressSel = null;
		String releaseSel = null;
		String exitSel = null;

		float hitExpand = 0.0f;

		String imageName = null;
		String pressedImageName = null;
		String disabledImageName = null;
		String selectionImageName = null;
		String toggleImageName = null;

		String labelText = null;

		name = buttonElement.getName();
		// Attribute names are matched exactly and unknown names are skipped; a number that fails
		// to parse throws NumberFormatException out of the constructor.
		for (int i = 0; i < buttonElement.getAttributeCount(); i++)
		{
			String key;
			key = buttonElement.getAttributeName(i);

			if (key.compareTo("centerx") == 0)
			{
				centerX = Float.parseFloat(buttonElement.getAttributeValue(i));
			}
			else if (key.compareTo("centery") == 0)
			{
				centerY = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("width") == 0)
			{
				width = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("height") == 0)
			{
				height = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("expandHitRegion") == 0)
			{
				hitExpand = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("image") == 0)
			{
				imageName = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("pressedImage") == 0)
			{
				pressedImageName = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("disabledImage") == 0)
			{
				disabledImageName = buttonElement.getAttributeValue(i);
			}
			else if (key.compareTo("selectionImage") == 0)
			{
				selectionImageName = buttonElement.getAttributeValue(i);
			}
			else if (key.compareTo("toggleImage") == 0)
			{
				toggleImageName = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("pressSelector") == 0)
			{
				pressSel = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("releaseSelector") == 0)
			{
				releaseSel = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("exitSelector") == 0)
			{
				exitSel = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("labelText") == 0)
			{
				labelText = buttonElement.getAttributeValue(i);
			}

			else if (key.compareTo("labelFontSize") == 0)
			{
				labelFontSize = Integer.parseInt(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("labelWidth") == 0)
			{
				labelWidth = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("labelHeight") == 0)
			{
				labelHeight = Float.parseFloat(buttonElement.getAttributeValue(i));
			}

			else if (key.compareTo("labelOffsetX") == 0)
			{
				labelOffsetX = Float.parseFloat(buttonElement.getAttributeValue(i));

			}
			else if (key.compareTo("labelOffsetY") == 0)
			{
				labelOffsetY = Float.parseFloat(buttonElement.getAttributeValue(i));
			}
			else if (key.compareTo("clickSound") == 0 || (key.startsWith("clickSound") && key.endsWith("Volume"))
					|| (key.startsWith("clickSound") && key.endsWith("PitchVariance"))
					|| (key.startsWith("clickSound") && key.endsWith("VolumeVariance")))
			{
				// Click sound attributes are ignored.
			}
			else if (key.compareTo("labelColor") == 0)
			{
				// The label colour attribute is ignored.
			}
			else if (key.compareTo("labelAlignment") == 0)
			{
				String alignment = buttonElement.getAttributeValue(i);

				// Any value other than "left" or "right" falls back to CENTER.
				if (alignment.compareTo("left") == 0)
				{
					labelAlignment = Alignment.LEFT;
				}
				else if (alignment.compareTo("right") == 0)
				{
					labelAlignment = Alignment.RIGHT;
				}
				else
				{
					labelAlignment = Alignment.CENTER;
				}
			}

			else if (key.compareTo("fadeAnimation") == 0)
			{
				// Only the exact text "yes" enables these; because translateAnimation starts true,
				// any other value turns it off.
				fadeAnimation = buttonElement.getAttributeValue(i).compareTo("yes") == 0;
			}
			else if (key.compareTo("translateAnimation") == 0)
			{
				translateAnimation = buttonElement.getAttributeValue(i).compareTo("yes") == 0;
			}
			else if (key.compareTo("scaleWhenPressed") == 0)
			{
				buttonElement.getAttributeValue(i).compareTo("yes");
			}
			else if (key.compareTo("animationType") == 0)
			{
				// Only the exact value "scale" selects SCALE; anything else selects NONE.
				animationType = buttonElement.getAttributeValue(i).compareTo("scale") == 0 ? AnimationType.SCALE : AnimationType.NONE;
			}
		}

		// Check if the image names are empty strings.
		if (imageName != null && imageName.length() == 0)
		{
			imageName = null;
		}
		if (pressedImageName != null)
		{
			pressedImageName.length();
		}
		if (disabledImageName != null && disabledImageName.length() == 0)
		{
			disabledImageName = null;
		}
		if (selectionImageName != null && selectionImageName.length() == 0)
		{
			selectionImageName = null;
		}
		if (toggleImageName != null && toggleImageName.length() == 0)
		{
			toggleImageName = null;
		}

		// Halving happens after the loop, so it applies whatever order the attributes arrived in.
		width *= 0.5f;
		height *= 0.5f;

		pressSelector = pressSel;
		releaseSelector = releaseSel;
		holdSelector = null;
		exitSelector = exitSel;

		// All image loads share one try block, so an IOException from one load stops the loads
		// that follow it and leaves those images null.
		try
		{
			image = imageName != null ? Image.createImage("/UserInterface/" + imageName) : null;

			if (disabledImageName != null)
			{
				// This name reuses the owner's already loaded selection image instead of creating
				// a second copy.
				if (disabledImageName.equals("button_selection_text.png"))
				{
					disabledImage = owner.buttonSelectionImage;
				}
				else
				{
					disabledImage = Image.createImage("/UserInterface/" + disabledImageName);
				}
			}
			selectionImage = selectionImageName != null ? Image.createImage("/UserInterface/" + selectionImageName) : null;
			if (toggleImageName != null)
			{
				if (toggleImageName.equals("button_selection_text.png"))
				{
					toggleImage = owner.buttonSelectionImage;
				}
				else
				{
					toggleImage = Image.createImage("/UserInterface/" + toggleImageName);
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		if (toggleImage != null)
		{
			hasToggleImage = true;
		}

		// Uses the halved width and height, so the hit region grows by hitExpand on each side of
		// the centre.
		expandedWidth = hitExpand + width;
		expandedHeight = hitExpand + height;

		// A child starts at its parent's centre, which matches alpha 0 in update's slide, where x
		// = parent.centerX + centerX * alpha.
		if (parent != null)
		{
			x = parent.centerX;
			y = parent.centerY;
		}
		else
		{
			x = centerX;
			y = centerY;
		}

		// Map the label key to its translated text.
		if (labelText != null && labelText.length() > 0)
		{
			if (labelText.equals("Resume")) setLabel(GameMidlet.texts[25]);
			else if (labelText.equals("New Game")) setLabel(GameMidlet.texts[26]);
			else if (labelText.equals("Help")) setLabel(GameMidlet.texts[27]);
			else if (labelText.equals("Exit")) setLabel(GameMidlet.texts[50]);
			else if (labelText.equals("About")) setLabel(GameMidlet.texts[28]);
			else if (labelText.equals("Classic")) setLabel(GameMidlet.texts[29]);
			else if (labelText.equals("Extended")) setLabel(GameMidlet.texts[30]);
			else if (labelText.equals("Endless")) setLabel(GameMidlet.texts[31]);
			else if (labelText.equals("Easy")) setLabel(GameMidlet.texts[32]);
			else if (labelText.equals("Medium")) setLabel(GameMidlet.texts[33]);
			else if (labelText.equals("Hard")) setLabel(GameMidlet.texts[34]);
			else if (labelText.equals("Grasslands")) setLabel(GameMidlet.texts[35]);
			else if (labelText.equals("Crossroads")) setLabel(GameMidlet.texts[36]);
			else if (labelText.equals("Drylands")) setLabel(GameMidlet.texts[37]);
			else if (labelText.equals("Sound")) setLabel(GameMidlet.texts[64]);
			else if (labelText.equals("Yes")) setLabel(GameMidlet.texts[20]);
			else if (labelText.equals("No")) setLabel(GameMidlet.texts[21]);
			else if (labelText.equals("MoreGames")) setLabel(GameMidlet.texts[73]);
			else if (labelText.equals("Sound On")) setLabel(GameMidlet.texts[64]);
			else if (labelText.equals("Sound Off")) setLabel(GameMidlet.texts[65]);
			else if (labelText.equals("Buy")) setLabel(GameMidlet.texts[86]);
			else if (labelText.equals("Language")) setLabel(GameMidlet.texts[94]);
			else if (labelText.equals("English")) setLabel(GameMidlet.texts[42]);
			else if (labelText.equals("French")) setLabel(GameMidlet.texts[43]);
			else if (labelText.equals("Italian")) setLabel(GameMidlet.texts[44]);
			else if (labelText.equals("German")) setLabel(GameMidlet.texts[45]);
			else if (labelText.equals("Spanish")) setLabel(GameMidlet.texts[46]);
			else
			{
				System.out.println("ERROR!. Button with label (" + labelText + "). has no translation!");
				setLabel(labelText);
			}
		}

		System.gc();
	}

	public final void draw(Graphics graphics, float delta)
	{
		// With fadeAnimation set, 255 * alpha must reach at least 1, so alpha below about 0.004
		// skips the draw.
		if (hidden || (parent != null && parent.hidden) || (fadeAnimation && (int) (255 * alpha) == 0))
		{
			return;
		}

		Image image = null;

		// Pressed wins over toggled and selected and shows disabledImage; any state other than
		// these three shows no image, though the label can still be drawn.
		if (state == ButtonState.NORMAL || state == ButtonState.PRESSED)
		{
			if (pressed)
			{
				image = disabledImage;
			}
			else
			{
				image = toggled ? toggleImage : this.image;
			}
		}
		else if (state == ButtonState.SELECTED)
		{
			if (pressed)
			{
				image = disabledImage;
			}
			else
			{
				image = selectionImage;
			}
		}

		int x = 0;
		int y = 0;

		if (image != null)
		{
			// Positions are in 0..1 units and are scaled to a 360 by 640 pixel screen; for
			// example, x 0.5 becomes 180.
			x = (int) (this.x * 360);
			y = (int) ((this.y + offsetY) * 640);
			graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
		}

		if (label != null && !hideLabel)
		{
			// While sliding, the label waits until alpha is at least 0.999 so that it only appears
			// once the button has reached its final place.
			if (!disabled && (!translateAnimation || (translateAnimation && alpha >= 0.999f)))
			{
				label.alpha = 1;
				if (labelAlignedToImage && image != null)
				{
					// The label gets the top edge of the centred image and the image height, so it
					// can centre itself vertically over the image.
					label.draw(graphics, x, y - (image.getHeight() >> 1), image.getHeight());
				}
				else
				{
					label.draw(graphics);
				}
			}
		}
	}

	/**
	 * A null text clears the label; otherwise a new TextLabel is built from the current width,
	 * height, alignment and font size, so those must be set before this call.
	 */
	public final void setLabel(String text)
	{
		if (text != null)
		{
			label = null;
			label = new TextLabel(text, owner, labelWidth, labelHeight, labelAlignment, labelFontSize);
			if (label != null)
			{
				if (toggleImage != null)
				{
					// With a toggle image, the label box takes that image's width minus 30 pixels
					// and its full height.
					label.setSize((toggleImage != null ? toggleImage.getWidth() : 0) - 15 - 15, toggleImage != null ? toggleImage.getHeight() : 0);
				}

				// Turns the centre into a top-left corner; for example, x 0.5 with labelWidth 0.05
				// gives 0.475.
				label.x = x - (labelWidth * 0.5f);
				label.y = y - (labelHeight * 0.5f);

				label.offsetX = labelOffsetX;
				label.offsetY = labelOffsetY;

				// The constructor sets labelColor to black, so the white fallback applies only
				// when the field has been set to null.
				if (labelColor != null)
				{
					label.red = labelColor.red();
					label.green = labelColor.green();
					label.blue = labelColor.blue();
				}
				else
				{
					label.red = 255;
					label.green = 255;
					label.blue = 255;
				}
			}

		}
		else
		{
			label = null;
		}
	}

	/**
	 * Call once per frame before draw, since draw reads the alpha, hidden flag and position
	 * computed here.
	 */
	public final void update(float delta)
	{
		if (parent != null)
		{
			// Children fade out while the parent is expanding and fade back in otherwise, clamped
			// to the range 0..1.
			if (parent.expanding)
			{
				alpha -= (delta / fadeSpeed);
				alpha = Math.max(alpha, 0.0f);
			}
			else
			{
				alpha += (delta / fadeSpeed);
				alpha = Math.min(alpha, 1.0f);
			}

			if (translateAnimation)
			{
				// Hides a child whose alpha has dropped below 0.001, which is what stops draw for
				// buttons without fadeAnimation.
				if (alpha < 0.001f)
				{
					hidden = true;
				}
				else
				{
					hidden = false;
				}
				// Slides the child from the parent's centre at alpha 0 to the full offset at alpha
				// 1; for example, parent 0.5 with offset 0.2 and alpha 0.5 gives 0.6.
				x = parent.centerX + (centerX * alpha);
				y = parent.centerY + (centerY * alpha);
			}
			else
			{
				x = parent.centerX + centerX;
				y = parent.centerY + centerY;
			}
		}

		// Scale shrinks toward 0 while the button is pressed and grows back to 1 otherwise,
		// changing by delta / 0.1 per call.
		if (state == ButtonState.PRESSED)
		{
			scale -= (delta / scaleSpeed);
			scale = Math.max(scale, 0.0f);
		}
		else
		{
			scale += (delta / scaleSpeed);
			scale = Math.min(scale, 1.0f);
		}

		if (label != null)
		{
			// Recomputed every frame so that the label follows the sliding position.
			label.x = x - (labelWidth * 0.5f);
			label.y = y - (labelHeight * 0.5f);
			if (parent != null)
			{
				// While the parent is expanding, the parent's centre is added into the label
				// offset as well.
				if (parent.expanding)
				{
					label.offsetX = parent.centerX + labelOffsetX;
					label.offsetY = parent.centerY + labelOffsetY;
				}
				else
				{
					label.offsetX = labelOffsetX;
					label.offsetY = labelOffsetY;
				}
			}
			else
			{
				label.offsetX = labelOffsetX;
				label.offsetY = labelOffsetY;
			}
		}
	}
}
