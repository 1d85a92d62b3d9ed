/*
 * Two-option menu that sends the player forward to the splash screen or back to the title screen,
 * either by touching the Forward and Back buttons or by key flags that move and confirm a
 * selection. The selected index drives everything: update rewrites both buttons' toggled flags
 * from it each frame and onInputDone copies them back into it. onEnter must run first to find the
 * two buttons, which the toggle logic skips while they are null.
 */
import javax.microedition.lcdui.Graphics;

final class DirectionMenu extends UiPanel
{
	private String label;
	private Button forwardButton;
	private Button backButton;
	private int selected;
	private int counter;
	private int backIndex;
	private int optionCount;
	
	DirectionMenu()
	{
		this.label = GameMidlet.texts[66];
		this.selected = 0;
		this.counter = 0;
		this.backIndex = 1;
		this.optionCount = this.backIndex + 1;
	}
	
	public final void onEnter() {
		// Every button is coloured red first; only those named exactly "Forward" or "Back" are
		// kept and then recoloured.
		for (int i = 0; i < super.buttons.size(); i++) {
			Button button;
			(button = (Button) super.buttons.elementAt(i)).label.setColor(255, 0, 0);
			
			if(button.name.compareTo("Forward") == 0)
			{
				forwardButton = button;
				forwardButton.label.red = forwardButton.label.green = 255;
				forwardButton.label.blue = 26;
				forwardButton.offsetY = -0.01f;
			}
			else if(button.name.compareTo("Back") == 0)
			{
				backButton = button;
				backButton.label.red = backButton.label.green = 255;
				backButton.label.blue = 26;
				backButton.offsetY = -0.01f;
			}
		}
		updateButtonStates();
	}
	
	private void updateButtonStates() {
		switch (selected) {
			case 1:
				if (backButton != null)
					backButton.toggled = true;
                if (forwardButton != null)
					forwardButton.toggled = false;					
				break;
			default:
				if (backButton != null)
					backButton.toggled = false;
                if (forwardButton != null)
					forwardButton.toggled = true;
				break;
		}
	}
	
	private void goBack() {
		try {
			listener.showScreen(ScreenManager2.titleScreenId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	private void goForward() {
			try {
				listener.showScreen(ScreenManager2.splashId);
			} catch (Exception ex) {
				ex.printStackTrace();
			}		
		}
	
	public final void render(Graphics graphics, float delta) {
		super.render(graphics, delta);
		
		  graphics.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
		  graphics.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
		  // Centres the label in 360 pixels: a 100-pixel label starts at (360 - 100) >> 1 = 130.
		  GameLevel.font.drawText(graphics, this.label, (360 - GameLevel.font.measureText(this.label)) >> 1, 20);
	}
	
	public final void onInputDone() {
		// Back is checked last, so if both buttons are toggled the selection ends on Back.
		if(forwardButton != null && forwardButton.toggled)
			selected = 0;
		
		if(backButton != null && backButton.toggled)
			selected = 1;		
	}
	
	public final void onButtonReleased(Button releasedButton, Point2 point) {
		// Releases with a negative coordinate are ignored; any released button other than Forward,
		// not only Back, returns to the title screen.
		if(point.x > -1 && point.y > -1) {
			if(releasedButton == forwardButton) {
				goForward();
			} else {
				goBack();
			}
		}
	}
	
	public final void onCornerPressed(Point2 point) {
		try {
			super.hitButton = null;
			super.activeButton = null;
			
			// Flags are compared for exact equality, so a combination of several flags matches no
			// branch.
			if(InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768) {
				goBack();
			} else if(InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304) {
				if(selected == 0)
					goForward();
				else
					goBack();
			} else if(InputFlags.pressFlags == 131072) {
				// Wraps around: with two options, 1 + 1 = 2 resets to 0, and in the branch below,
				// 0 - 1 = -1 becomes 1.
				if(++selected >= optionCount)
					selected = 0;
				
				updateButtonStates();
			} else if(InputFlags.pressFlags == 65536) {
				if(--selected < 0)
					selected = optionCount - 1;
				
				updateButtonStates();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void onCornerReleased(Point2 point) {
	}
	
	public final void update(float timeStep) {
			if(forwardButton != null)
				forwardButton.toggled = selected == 0;
			
			if(backButton != null)
				backButton.toggled = selected == 1;
	}
}
