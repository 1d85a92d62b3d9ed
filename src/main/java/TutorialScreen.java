/*
 * Shows a screen of wrapped text from texts[52] under a title, with Forward and Back buttons whose
 * highlight follows selectedIndex (0 = Forward, 1 = Back). onEnter stops music, builds the font
 * and wrapped lines once, and looks up the two buttons by name. Forward, by touch or by select
 * with index 0, clears the level, sets trial mode and shows the title screen. Back or any other
 * choice builds a fresh GameLevel, restores it paused and shows the loading screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TutorialScreen extends UiPanel
{
    private Vector lines = null;

    private String title = GameMidlet.texts[53];

    private int selectedIndex = 1;

    private int backIndex = 1;

    /**
     * Field initialisers run in declaration order, so backIndex is already 1 here and optionCount
     * is 2; the key handlers wrap selectedIndex within 0..optionCount-1.
     */
    private int optionCount = backIndex + 1;

    private Font font = null;

    private Button forwardButton;
    private Button backButton;

    private int forwardIndex = 0;

    public final void onEnter()
    {
        if (GameConfig.screen != null)
        {
            GameConfig.screen.stop();
        }

        if (font == null)
        {
            // Font constants 64, 0, 8 are FACE_PROPORTIONAL, STYLE_PLAIN, SIZE_SMALL; because font
            // is checked for null, the text is wrapped only on the first entry.
            font = Font.getFont(64, 0, 8);
            this.lines = GameMidlet.wrapText(GameMidlet.texts[52], this.font, GameConfig.alpha);
        }

        for (int i = 0; i < this.buttons.size(); ++i)
        {
            Button button = (Button) this.buttons.elementAt(i);
            if (button.name.compareTo("Forward") == 0)
            {
                this.forwardButton = button;
                this.forwardButton.label.red = 255;
                this.forwardButton.label.green = 255;
                this.forwardButton.label.blue = 26;
                this.forwardButton.offsetY = -0.01F;
            }
            else if (button.name.compareTo("Back") == 0)
            {
                this.backButton = button;
                this.backButton.label.red = 255;
                this.backButton.label.green = 255;
                this.backButton.label.blue = 26;
                this.backButton.offsetY = -0.01F;
            }
        }

        // Applies the highlight for the current selectedIndex right away; index 1 highlights Back,
        // and any other value highlights Forward.
        updateButtons();
    }

    private void updateButtons()
    {
        switch (selectedIndex)
        {
            case 1:
                if (this.backButton != null)
                {
                    this.backButton.toggled = true;
                }

                if (this.forwardButton != null)
                {
                    this.forwardButton.toggled = false;
                }

                break;
            default:
                if (this.backButton != null)
                {
                    this.backButton.toggled = false;
                }

                if (this.forwardButton != null)
                {
                    this.forwardButton.toggled = true;
                }

                break;
        }
    }

    /**
     * Copies the touched button's highlight back into selectedIndex; if both are toggled, Back
     * wins because it is checked last.
     */
    public final void onInputDone()
    {
        if (this.forwardButton != null && this.forwardButton.toggled)
        {
            this.selectedIndex = 0;
        }

        if (this.backButton != null && this.backButton.toggled)
        {
            this.selectedIndex = 1;
        }
    }

    public final void onButtonReleased(Button sender, Point2 touches)
    {
        // Touches with a negative coordinate are ignored; any sender other than forwardButton,
        // including null, starts the game.
        if (touches.x > -1 && touches.y > -1)
        {
            if (sender == this.forwardButton)
            {
                startLevel();
            }
            else
            {
                startGame();
            }
        }
    }

    private void startGame()
    {
        // Drops the old level, collects and waits 50 ms, so the old level can be reclaimed before
        // the new one is allocated.
        if (view.level != null)
        {
            view.level = null;
            System.gc();
            GameCanvas.sleep(50);
        }

        view.level = new GameLevel(view, GameMidlet.gameCanvas.midlet);
        view.level.restoreGame();
        view.level.paused = true;
        try
        {
            listener.showScreen(ScreenManager2.loadingId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void startLevel()
    {
        GameConfig.trialMode = true;

        try
        {
            if (view.level != null)
            {
                view.level = null;
                System.gc();
                GameCanvas.sleep(50);
            }

            listener.showScreen(ScreenManager2.titleScreenId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void render(Graphics graphics, float deltaTime)
    {
        super.render(graphics, deltaTime);
        RenderState.drawEnabled = false;
        graphics.drawImage(view.softLeftImage, view.leftButtonPos.x, view.leftButtonPos.y, 3);
        graphics.drawImage(view.softRightImage, view.rightButtonPos.x, view.rightButtonPos.y, 3);
        // (360 − width) >> 1 centres the title across 360 pixels at y = 20.
        GameLevel.font.drawText(graphics, title, 360 - GameLevel.font.measureText(title) >> 1, 20);

        graphics.setFont(font);
        graphics.setColor(255, 200, 36);

        int y = 75;

        if (lines == null)
        {
            return;
        }
        else
        {
            for (int l = 0; l < lines.size(); ++l)
            {
                // Anchor 17 is HCENTER|TOP, so lines are centred at x = 180, stepping by font
                // height + 1; e.g. height 14 gives y = 75, 90, 105.
                graphics.drawString((String) lines.elementAt(l), 180, y, 17);
                y += font.getHeight() + 1;
            }
        }
    }

    public final void onCornerPressed(Point2 touches)
    {
        try
        {
            hitButton = null;
            activeButton = null;

            // Select values run the highlighted option, back values always start the game, and
            // 131072 or 65536 step the index forward or backward with wrap-around (1 → 0 → 1).
            if (InputFlags.pressFlags == 1048576 || InputFlags.pressFlags == 4194304)
            {
                if (this.selectedIndex == 0)
                {
                    startLevel();
                }
                else
                {
                    startGame();
                }
            }
            else if (InputFlags.pressFlags == 2097152 || InputFlags.pressFlags == 32768)
            {
                startGame();
            }
            else if (InputFlags.pressFlags == 131072)
            {
                this.selectedIndex++;
                if (this.selectedIndex >= this.optionCount)
                {
                    this.selectedIndex = 0;
                }

                updateButtons();
            }
            else if (InputFlags.pressFlags == 65536)
            {
                this.selectedIndex--;
                if (this.selectedIndex < 0)
                {
                    this.selectedIndex = this.optionCount - 1;
                }

                updateButtons();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final void onCornerReleased(Point2 touches)
    {

    }

    public final void update(float deltaTime)
    {
        // Recomputes both highlights from selectedIndex every frame, overriding any toggled state
        // set elsewhere.
        if (this.forwardButton != null)
        {
            this.forwardButton.toggled = this.selectedIndex == 0;
        }

        if (this.backButton != null)
        {
            this.backButton.toggled = this.selectedIndex == 1;
        }

    }
}
