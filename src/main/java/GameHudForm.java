/*
 * Runs the heads-up layer of a level where the player builds, upgrades and sells towers while
 * waves advance. init binds named buttons and overlays from the panel layout. render steps the
 * level, draws the map, then layers previews, spawn arrows, counters, banners and the exit loading
 * bar on top. update refreshes labels, button enablement, queued messages and the game-over
 * countdown. Pointer handlers hit-test buttons and map tiles, set the shared InputFlags.pressFlags
 * value and call onCornerPressed, which dispatches on it; mode flags, the cursor tile and
 * cameraOffset are shared by all handlers.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameHudForm extends UiPanel
{
    /**
     * Gives every mode, label and button field its idle value and creates the point objects.
     * Buttons, labels and the message queue stay null until init, and render, update and the input
     * handlers rely on init having run.
     */
    public GameHudForm()
    {
        messages = null;
        placingTower = null;
        placeFade = 0.0F;
        previewPlaceable = false;
        gameOver = false;
        placingTypeIndex = -1;
        hoverTowerIndex = -1;
        lastHoverTower = -1;
        activeThumbnail = null;
        achievementButton = null;
        achievementParent = null;
        modifyButton = null;
        sellButton = null;
        upgradeButton = null;
        playbackButton = null;
        goldLabel = null;
        livesLabel = null;
        waveLabel = null;
        messageLabel = null;
        labelText = null;
        pendingLabelText = null;
        shownLabelText = null;
        messageFade = 0;
        messageFadeLimit = 0;
        messageFadeBase = 0;
        messageTimer = 0;
        // −1 makes update rewrite each counter label on its first pass, unless that count is
        // itself −1.
        lastGold = -1;
        lastLives = -1;
        lastWave = -1;

        cameraOffset = new Point();
        cameraOffset.x = 0;
        cameraOffset.y = 0;

        lastDragPoint = new Point();
        lastDragPoint.x = 0;
        lastDragPoint.y = 0;

        touchOffset = new Point(0,0);
        touchPoint = new Point2(0,0);
        buildPoint = new Point2(0,0);

        // Placeholder cursor tile; init moves it to the leftmost buildable column, row 5.
        cursorTile = new Point2(1, 1);
        firstFrame = true;

        // Renderer that the level and tower previews draw into; init fills in its view width and
        // height, which clampCamera also reads.
        renderContext = new OffsetRenderer(((GameCanvas)GameMidlet.gameCanvas).getGraphics(), this);
        // Bitmap number font used for the cost text of the tower buttons and for the sell and
        // upgrade prices.
        numberFont = new BitmapFont(1);
    }

    /**
     * Prepares the form for a level after the panel's own init has loaded its buttons and
     * overlays. It resets every mode, fade and counter field, loads the arrow and cursor images,
     * binds buttons and overlays by name, and builds the four text labels. An image that fails to
     * load is reported and stays null; render checks each arrow image for null before drawing it,
     * so a missing arrow is just skipped.
     */
    public final void init(String path, MainMenuScreen2 view, ScreenManager2 listener, String screenName)
    {
        super.init(path, view, listener, screenName);
        Vector vector = GameLevel.getTowerTemplates();
        TowerType defaultType = (TowerType)vector.elementAt(0);
        // previewTower starts as the first template; refreshBuildPreview retypes it when the
        // selected type changes, and render moves it under the cursor while towerSelecting is set.
        previewTower = new Tower(defaultType, view.level);
        towerTypeIndex = 0;
        renderContext.viewWidth = view.getWidth();
        renderContext.viewHeight = view.getHeight();
        // For a 360-pixel-wide view this gives 0.02 × 360 + 16 = 23.2.
        scrollSpeed = 0.02F * (float)view.getWidth() + 16F;
        messages = new Vector();
        placingTower = null;
        placeFade = 0;
        previewPlaceable = false;
        gameOver = false;
        placingTypeIndex = -1;
        hoverTowerIndex = -1;
        lastHoverTower = -1;
        activeThumbnail = null;
        achievementButton = null;
        achievementParent = null;
        modifyButton = null;
        sellButton = null;
        upgradeButton = null;
        playbackButton = null;
        goldLabel = null;
        livesLabel = null;
        waveLabel = null;
        messageLabel = null;
        labelText = null;
        pendingLabelText = null;
        shownLabelText = null;
        messageFade = 0;
        messageFadeLimit = 0;
        messageFadeBase = 0;
        messageTimer = 0;
        lastGold = -1;
        lastLives = -1;
        lastWave = -1;
        towerSelecting = false;
        towerChanged = false;
        sellMode = false;
        // New point objects replace the previous level's camera state; syncState may overwrite the
        // offset afterward when a saved game is restored.
        cameraOffset = new Point();
        cameraOffset.x = 0F;
        cameraOffset.y = 0F;
        arrowVector = new Vector2();
        lastDragPoint = new Point();
        lastDragPoint.x = 0;
        lastDragPoint.y = 0;
        firstFrame = true;
        try
        {
            arrowRight = Image.createImage("/UserInterface/stream_arrow.png");
            arrowDownLeft = Image.createImage("/UserInterface/stream_arrow_down_left.png");
            arrowLeft = Image.createImage("/UserInterface/stream_arrow_left.png");
            arrowUpLeft = Image.createImage("/UserInterface/stream_arrow_up_left.png");
            arrowUpRight = Image.createImage("/UserInterface/stream_arrow_up_right.png");
            Image.createImage("/UserInterface/cursor.png");
            cursorX = Image.createImage("/UserInterface/cursorx.png");
        }
        catch(Exception exception)
        {
            System.out.println("bad arrow load");
            exception.printStackTrace();
        }
        // Buttons are matched by exact name, and a name missing from the layout leaves its field
        // null. modifyButton, sellButton, upgradeButton, playbackButton, configureButton,
        // fastForwardButton and buildParentButton are dereferenced directly elsewhere, so the
        // layout must provide those names.
        for(int i = 0; i < super.buttons.size(); i++)
        {
            Button button;
            if((button = (Button)super.buttons.elementAt(i)).name.compareTo("ModifyTower") == 0)
                modifyButton = button;
            else
            if(button.name.compareTo("SellTower") == 0)
            {
                sellButton = button;
                // Zero alpha keeps the sell button out of the hit test in onPointerPressed, which
                // requires an alpha of at least 0.999, until its alpha is raised.
                sellButton.alpha = 0.0F;
            } else
            if(button.name.compareTo("UpgradeTower") == 0)
            {
                upgradeButton = button;
                upgradeButton.alpha = 0.0F;
            } else
            if(button.name.compareTo("BuildParent") == 0)
            {
                buildParentButton = button;
                buildParentButton.expanding = false;
            } else
            if(button.name.compareTo("Playback") == 0)
            {
                playbackButton = button;
            } else
            if(button.name.compareTo("AchievementParent") == 0)
            {
                achievementParent = button;
                // Hidden until update shows a single-line achievement message on the achievement
                // button.
                achievementParent.hidden = true;
            } else
            if(button.name.compareTo("Achievement") == 0)
            {
                achievementButton = button;
                achievementButton.labelColor = new Color(217, 255, 86, 255);
                achievementButton.labelAlignedToImage = true;
            } else
            if(button.name.compareTo("Configure") == 0)
            {
                configureButton = button;
            } else
            if(button.name.equals("FastForward"))
            {
                fastForwardButton = button;
                fastForwardButton.hidden = true;
            } else
            if(button.name.equals("IconCancel"))
            {
                iconCancel = button;
                iconCancel.hidden = true;
            } else
            if(button.name.equals("IconConfirm"))
            {
                iconConfirm = button;
                iconConfirm.hidden = true;
            } else
            if(button.name.compareTo("GatlingTower") == 0)
            {
                // Each tower button's label becomes "$" plus its template's base-level cost, so a
                // cost of 15 reads "$15". The button is stored at towerButtons[template index];
                // FlameTower maps to template 3 and LightningTower to 4, so slot order differs
                // from the order of these branches.
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(0);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[0] = button;
            } else
            if(button.name.compareTo("GooTower") == 0)
            {
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(1);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[1] = button;
            } else
            if(button.name.compareTo("MissileTower") == 0)
            {
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(2);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[2] = button;
            } else
            if(button.name.compareTo("LightningTower") == 0)
            {
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(4);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[4] = button;
            } else
            if(button.name.compareTo("FlameTower") == 0)
            {
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(3);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[3] = button;
            } else
            if(button.name.compareTo("MortarTower") == 0)
            {
                TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(5);
                TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                button.setLabel((new StringBuffer()).append("$").append(baseLevel.cost).toString());
                towerButtons[5] = button;
            } else
            if(button.name.compareTo("TutorialParent") == 0)
            {
                // The tutorial parent starts hidden and disabled, which keeps it out of the hit
                // test in onPointerPressed.
                tutorialParent = button;
                tutorialParent.hidden = true;
                tutorialParent.disabled = true;
                tutorialParent.expanding = true;
            }
        }

        // Victory and defeat overlays are kept in their own fields so drawOverlays can skip them
        // and render can draw only the one chosen by showGameOver.
        for(int j = 0; j < super.overlays.size(); j++)
        {
            Thumbnail overlay;
            if((overlay = (Thumbnail)super.overlays.elementAt(j)).name.compareTo("VictoryText") == 0)
                victoryText = overlay;
            else
            if(overlay.name.compareTo("DefeatText") == 0)
                defeatText = overlay;
        }

        try
        {
            achievementBox = Image.createImage("/UserInterface/achievement_box2.png");
        }
        catch(Exception exception1) {
            System.out.println("Can't read achievement_box2.png");
        }
        // Labels are created at placeholder positions; update moves them to their final spots and
        // sets their colour the first time each value changes.
        goldLabel = new TextLabel("", view, 0.14F, 0.057F, Alignment.LEFT, 7);
        livesLabel = new TextLabel("", view, 0.065F, 0.057F, Alignment.RIGHT, 7);
        waveLabel = new TextLabel("", view, 0.25F, 0.057F, Alignment.CENTER, 7);
        messageLabel = new TextLabel("", view, 0.5F, 0.057F, Alignment.CENTER, 7);
        messageLabel.scrolling = true;
        // The cursor starts at the leftmost buildable column, row 5, and the recenter flag makes
        // the next render call centerCamera on it.
        cursorTile.x = view.level.minBuildTileX;
        cursorTile.y = 5;
        GameConfig.recenterCamera = true;
    }

    /**
     * Appends to the queue that update shows one entry at a time, oldest first, each for about
     * five seconds.
     */
    public final void queueMessage(String message)
    {
        messages.addElement(message);
    }

    /**
     * Converts a screen point to map pixels by removing the camera shift; with cameraOffset (−100,
     * −40), screen (50, 60) maps to (150, 100).
     */
    private Point screenToMap(Point screenPoint)
    {
        Point p = new Point();
        p.x = screenPoint.x - cameraOffset.x;
        p.y = screenPoint.y - cameraOffset.y;
        return p;
    }

    /**
     * Inverse of screenToMap: map (150, 100) with cameraOffset (−100, −40) lands on screen (50,
     * 60).
     */
    private Point mapToScreen(float x, float y)
    {
        Point p = new Point();
        p.x = x + cameraOffset.x;
        p.y = y + cameraOffset.y;
        return p;
    }

    // Picks the built tower tile nearest to the given map position within the surrounding 3x3 tiles.
    private int nearestTileIndex(float x, float y)
    {
        // The starting answer is the tile under the point, and it is returned unchanged when no
        // built tower lies in the block, so callers still test isTowerBuilt on the result.
        int nearest = view.level.pixelToTile((int)x, (int)y);
        Point2 centerTile = view.level.getTileCoords(nearest);
        float bestDistance = Float.MAX_VALUE;
        // The 3x3 block is clipped to the build bounds, so on an edge column only two columns are
        // scanned.
        for(int tileX = Math.max(centerTile.x - 1, view.level.minBuildTileX); tileX <= Math.min(centerTile.x + 1, view.level.maxBuildTileX); tileX++)
        {
            for(int tileY = Math.max(centerTile.y - 1, view.level.minBuildTileY); tileY <= Math.min(centerTile.y + 1, view.level.maxBuildTileY); tileY++)
            {
                int index = view.level.tileIndex(tileX, tileY);
                if(!view.level.isTowerBuilt(index))
                    continue;
                Point tileCenter = view.level.tileToScreen(tileX, tileY);
                tileCenter.x += view.level.tileWidth * 0.5F;
                tileCenter.y += view.level.tileHeight * 0.5F;
                float dx = tileCenter.x - x;
                float dy = tileCenter.y - y;
                float dist;
                // Distance is measured to tile centres; the strict less-than keeps the first tile
                // found on a tie, scanning column by column.
                if((dist = (float)Math.sqrt(dx * dx + dy * dy)) < bestDistance)
                {
                    bestDistance = dist;
                    nearest = index;
                }
            }
        }

        return nearest;
    }

    /**
     * Starts the exit to the configure screen. It refuses while the configure flag is set or a
     * transition is running, drops any tower preview, pins a banner and sets transitionPhase to 2.
     * render lowers the phase to 1 after one frame and, once 370 ms have passed, calls
     * exitLevel(2).
     */
    private void openConfigure()
    {
        if(GameCanvas.configureOpen || transitionPhase > 0)
            return;
        GameCanvas.configureOpen = true;
        transitionActive = true;
        transitionStartMillis = System.currentTimeMillis();
        if(placingTower != null)
        {
            placingTower.setTint(255, 255, 255, 255);
            placingTower = null;
            placingTypeIndex = -1;
        }
        // A zero duration with the pin flag shows the banner at a fade of 1, which then decays to
        // zero over about one second of unpaused time.
        setBanner(GameMidlet.texts[19], 0.0F, true);
        transitionPhase = 2;
    }

    /**
     * Clears the fast-forward toggle before handing the exit code to the level, so the button does
     * not start the next level toggled; game speed itself is reset in onExit.
     */
    public final void exitLevel(int exitNext)
    {
        fastForwardButton.toggled = false;
        view.level.exitLevel(exitNext);
    }

    /**
     * Cancels the current build step. It shows the tower buttons again in their normal state, then
     * either leaves towerPlacing directly or, for building and selecting, runs the cancel branch
     * of onCornerPressed.
     */
    private void releaseTouch(Point2 touch)
    {
        if(towerPlacing || towerBuilding || towerSelecting)
        {
            iconCancel.hidden = true;
            iconConfirm.hidden = true;
            for(int i = 0; i < towerButtons.length; i++)
                if(towerButtons[i] != null)
                {
                    towerButtons[i].hidden = false;
                    towerButtons[i].state = ButtonState.NORMAL;
                }

        }
        if(towerPlacing)
        {
            placingTypeIndex = -1;
            activeButton = null;
            towerPlacing = false;
            return;
        }
        if(towerBuilding || towerSelecting)
        {
            // 32768 is one of the two flag values that onCornerPressed treats as cancel.
            InputFlags.pressFlags = 32768;
            onCornerPressed(touch);
        }
    }

    /**
     * Sells the tower focused by the sell-mode logic in onCornerPressed and does nothing when no
     * tower is focused. Setting modifyButton.expanding makes render fade the range preview out,
     * and clearing hoverTowerIndex stops update from recomputing upgrade availability.
     */
    private void sellTower()
    {
        if(hoverTowerIndex != -1)
        {
            view.level.sellTower(hoverTowerIndex);
            modifyButton.expanding = true;
            hoverTowerIndex = -1;
        }
    }

    /**
     * Calls activateTower on the focused tower, then refreshes the price labels from its state
     * before closing the menu; with no focused tower it does nothing.
     */
    private void upgradeTower()
    {
        if(hoverTowerIndex != -1)
        {
            view.level.activateTower(hoverTowerIndex);
            updateTowerInfo(hoverTowerIndex);
            modifyButton.expanding = true;
            hoverTowerIndex = -1;
        }
    }

    /**
     * Leaving the screen restores normal speed, clears the build, sell and select modes and
     * returns the cursor's screen position to its default of 96.
     */
    public final void onExit()
    {
        view.level.gameSpeed = 1;
        towerBuilding = false;
        sellMode = false;
        towerSelecting = false;
        cursorScreenX = 96;
        cursorScreenY = 96;
    }

    /**
     * Entering the screen picks the map theme from the level name, with or without the "_extended"
     * suffix; any other name keeps the theme already set. It then resets button visibility, hides
     * both outcome overlays and clears the alternating bar flag before the panel's own onEnter
     * runs.
     */
    public final void onEnter()
    {
        GameConfig.screen.selectable = false;
        GameConfig.screen.mode = 0;
        GameConfig.screen.pendingMode = -1;
        if(view.level.mapName.compareTo("grasslands") == 0 || view.level.mapName.compareTo("grasslands_extended") == 0)
            GameConfig.screen.setMapTheme(Screen.GRASSLANDS);
        else
        if(view.level.mapName.compareTo("crossroads") == 0 || view.level.mapName.compareTo("crossroads_extended") == 0)
            GameConfig.screen.setMapTheme(Screen.CROSSROADS);
        else
        if(view.level.mapName.compareTo("drylands") == 0 || view.level.mapName.compareTo("drylands_extended") == 0)
            GameConfig.screen.setMapTheme(Screen.DRYLANDS);
        refreshButtons();
        gameOver = false;
        defeatText.hidden = true;
        victoryText.hidden = true;
        arrowToggle = false;
        super.onEnter();
    }

    /**
     * Draws only the six tower buttons, with their cost text in the bitmap font in place of the
     * button's own label; other buttons are drawn by render or by the panel. Label positions are
     * view fractions scaled to a 360x640 screen, so a label at (0.2, 0.9) gives (72, 576) and the
     * text starts at (69, 598).
     */
    public final void drawButtons(Graphics g, float delta)
    {
        // labelX and labelY keep the previous button's values when a button has no label.
        int labelX = 0;
        int labelY = 0;
        for(int j = 0; j < super.buttons.size(); j++)
        {
            Button button;
            if(!(button = (Button)super.buttons.elementAt(j)).hidden)
            {
                if(button.label != null)
                {
                    g.setColor(0, 0, 0);
                    labelX = (int)(button.label.x * 360.0F);
                    labelY = (int)(button.label.y * 640.0F);
                }
                int textX = labelX  + 7 - 10;
                int textY = labelY + 16 + 6;
                if(towerButtons[0] == button)
                {
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX, textY);
                }
                else
                if(towerButtons[1] == button)
                {
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX, textY);
                }
                else
                if(towerButtons[2] == button)
                {
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX, textY);
                }
                else
                if(towerButtons[4] == button)
                {
                    // The lightning button's text sits one pixel lower than the others.
                    textY++;
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX, textY);
                }
                else
                if(towerButtons[3] == button)
                {
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX, textY);
                }
                else
                if(towerButtons[5] == button)
                {
                    // The mortar button's text ends up shifted by +3 − 5 = −2 pixels.
                    textX += 3;
                    button.hideLabel = true;
                    button.draw(g, delta);
                    numberFont.drawText(g, button.label.text, textX - 5, textY);
                }
            }
        }
    }

    /**
     * Per-frame step and draw. The level advances by f times gameSpeed, so fast-forward doubles
     * simulated time per frame, and everything after the level render is layered on top in the
     * order written. The local i records the last stage reached and is printed if an exception
     * escapes, which ends only the current frame.
     */
    public final void render(Graphics graphics, float f)
    {
        if(view.level == null)
            return;
        int i = 0;
        try
        {
            // Accumulated frame time in whole milliseconds; the blink tests divide it by 250 or
            // 300 and test the low bit, so an item alternates between drawn and hidden every 250
            // or 300 ms.
            elapsedMillis += f * 1000F;
            if(GameConfig.recenterCamera)
            {
                centerCamera();
                GameConfig.recenterCamera = false;
            }
            i = 1;
            view.level.update(f * (float)view.level.gameSpeed);
            // The level is checked again after the step so that a level cleared during update is
            // not rendered.
            if(view.level == null)
                return;
            view.level.render(renderContext, f * (float)view.level.gameSpeed);
            i = 2;
            if(!gameOver)
            {
                // expanding false means the sell/upgrade menu is open on hoverTowerIndex. The
                // tower and its range circle are drawn over the map, fading in over 0.2 s as
                // placeFade rises by 5 per second to 1, and range segments are recomputed when the
                // fade restarts or the focused tower changes.
                if(!modifyButton.expanding)
                {
                    Tower tower;
                    if((tower = view.level.getTowerAt(hoverTowerIndex)) != null)
                    {
                        if(placeFade < 0.001F || lastHoverTower != hoverTowerIndex)
                            TowerType.updateSegments(tower);
                        placeFade += f * 5F;
                        placeFade = Math.min(placeFade, 1.0F);
                        TowerType.drawCircle(renderContext, tower, false);
                        tower.render(renderContext, 0.0F);
                    }
                    lastHoverTower = hoverTowerIndex;
                } else
                if(placingTower == null && lastHoverTower != -1)
                {
                    // After the menu closes, the last focused tower is still drawn while placeFade
                    // falls back to 0 over 0.2 s, unless a placement preview is active.
                    placeFade -= f * 5F;
                    placeFade = Math.max(placeFade, 0.0F);
                    Tower tower;
                    if(placeFade > 0.0F && (tower = view.level.getTowerAt(lastHoverTower)) != null)
                    {
                        TowerType.drawCircle(renderContext, tower, false);
                        tower.render(renderContext, 0.0F);
                    }
                }
            }
            i = 3;
            // Spawn arrows appear only when the level has more than one path and stream indicators
            // are on, and only for the wave currently displayed.
            if(!gameOver && (view.level.displayedWave >= 0 && view.level.displayedWave < view.level.waves.size() && view.level.paths.size() > 1 && view.level.streamIndicators))
            {
                Scaler wave;
                if((wave = (Scaler)view.level.waves.elementAt(view.level.displayedWave)) == null)
                {
                    System.out.println("null wave");
                } else
                {
                    for(int l = 0; l < wave.items.size(); l++)
                    {
                        ItemLayout item = (ItemLayout)wave.items.elementAt(l);
                        // Each wave item's arrow sits at the first spawn tile of its path,
                        // converted to screen space and clamped to the rectangle 20–336 by 35–620
                        // so it stays visible.
                        Integer integer = (Integer)((SpawnPath)view.level.paths.elementAt(item.index)).spawnTiles.elementAt(0);
                        Point2 tileCoords;
                        cameraTarget = mapToScreen((float)(tileCoords = view.level.getTileCoords(integer.intValue())).x * view.level.tileWidth, (float)tileCoords.y * view.level.tileHeight);
                        if(cameraTarget.x < minCameraX)
                            cameraTarget.x = minCameraX;
                        if(cameraTarget.x > maxCameraX)
                            cameraTarget.x = maxCameraX;
                        if(cameraTarget.y < minCameraY)
                            cameraTarget.y = minCameraY;
                        if(cameraTarget.y > maxCameraY)
                            cameraTarget.y = maxCameraY;
                        // The normalised vector from the arrow toward the screen centre (180, 320)
                        // picks the image: x below 0.2 chooses the right or up-right image,
                        // otherwise y above 0.383 chooses up-left, y below −0.383 down-left, and
                        // anything else left. A spawn clamped to (20, 320) gives (1, 0) and draws
                        // the left arrow.
                        arrowVector.x = 180F - cameraTarget.x;
                        arrowVector.y = 320F - cameraTarget.y;
                        arrowVector.normalizeAndGetLength();
                        if(arrowVector.x < 0.2)
                        {
                            if(arrowVector.x < -0.4F)
                            {
                                // Anchor 3 is HCENTER|VCENTER, so each arrow image is centred on
                                // the given point.
                                if(arrowUpRight != null)
                                    graphics.drawImage(arrowUpRight, (int)cameraTarget.x - 15, (int)cameraTarget.y - 3, 3);
                            } else
                            if(arrowRight != null)
                                graphics.drawImage(arrowRight, (int)cameraTarget.x - 15, (int)cameraTarget.y - 3, 3);
                        } else
                        if(arrowVector.y > 0.383)
                        {
                            if(arrowUpLeft != null)
                                graphics.drawImage(arrowUpLeft, (int)cameraTarget.x, (int)cameraTarget.y - 15, 3);
                        } else
                        if(arrowVector.y < -0.383)
                        {
                            if(arrowDownLeft != null)
                                graphics.drawImage(arrowDownLeft, (int)cameraTarget.x, (int)cameraTarget.y - 15, 3);
                        } else
                        if(arrowLeft != null)
                            graphics.drawImage(arrowLeft, (int)cameraTarget.x, (int)cameraTarget.y - 15, 3);
                    }
                }
            }
            i = 4;
            if(layoutMode != Variant.THIRD)
                super.render(graphics);
            i = 5;
            drawOverlays(graphics);
            // Banner fading uses zero time while the level is paused, so a banner shown during a
            // pause stays up until play resumes.
            float messageDelta = f;
            if(view.level.gameState == Phase.PAUSED)
                messageDelta = 0.0F;
            if(goldLabel != null)
                goldLabel.draw(graphics);
            if(livesLabel != null)
                livesLabel.draw(graphics);
            if(waveLabel != null)
                waveLabel.draw(graphics);
            if(messageLabel != null)
            {
                float messageAlpha;
                // messageFade climbs to messageFadeLimit, which is then set to 0 so later frames
                // take the decay branch down to 0; messageAlpha only decides whether the label is
                // drawn. A showBanner call sets a limit of 1.5, giving about 1.5 s rising and 1.5
                // s falling. When the fade reaches 0, labelText is cleared so the next setBanner
                // starts a fresh fade.
                if(messageFade < messageFadeLimit)
                {
                    messageFade += messageDelta;
                    if(messageFade >= messageFadeLimit)
                    {
                        messageFade = messageFadeLimit;
                        messageFadeLimit = 0.0F;
                    }
                    messageAlpha = Math.min(messageFade, 0.4F) / 0.4F;
                } else
                {
                    messageFade -= messageDelta;
                    messageFade = Math.max(messageFade, messageFadeLimit);
                    messageAlpha = Math.min(messageFade, 0.4F) / 0.4F;
                }
                if(messageAlpha > 0.001F)
                    messageLabel.draw(graphics);
                else
                    labelText = null;
            }
            // Moves a newly started configure transition from phase 2 to phase 1 after one frame,
            // which arms the 370 ms exit check below.
            if(transitionPhase == 2)
                transitionPhase = 1;
            i = 6;
            if(gameOver)
            {
                // The outcome overlay's scale is its stored base scale times transitionZoom, which
                // update lowers from 3 to 1 at 3 per second.
                activeThumbnail.scaleX = transitionCenterX * transitionZoom;
                activeThumbnail.scaleY = transitionCenterY * transitionZoom;
                Color color = activeThumbnail.color;
                // fade amount is computed but not applied to the color
                Math.max(Math.min((4.0F - holdTimer) * 2.0F, 1.0F), 0.0F);
                activeThumbnail.color = color;
                if(activeThumbnail.image != null)
                    graphics.drawImage(activeThumbnail.image, 180, 320, 3);
            }
            i = 7;
            // Placement preview. While a type is chosen, the preview fades in and is tinted white
            // on a buildable tile or red otherwise, with a blinking tower. Once placingTypeIndex
            // has been cleared, it fades out over 0.2 s and is then built through buildTower,
            // which is how a confirmed placement is committed.
            if(!gameOver && placingTower != null)
            {
                if(placingTypeIndex >= 0)
                {
                    if(placeFade < 0.001F)
                        TowerType.updateSegments(placingTower);
                    placeFade += f * 5F;
                    placeFade = Math.min(placeFade, 1.0F);
                    if(previewPlaceable)
                        placingTower.setTint(255, 255, 255, 255);
                    else
                        placingTower.setTint(255, 0, 0, 255);
                    TowerType.drawCircle(renderContext, placingTower, !previewPlaceable);
                    // The tower is drawn on even 250 ms phases, or when more than 500 ms have
                    // passed since it was last drawn.
                    if((elapsedMillis / 250 & 1) == 0 || System.currentTimeMillis() - blinkTimeMillis > 500L)
                    {
                        placingTower.render(renderContext, 0.0F);
                        blinkTimeMillis = System.currentTimeMillis();
                    }
                } else
                {
                    placeFade -= f * 5F;
                    placeFade = Math.max(placeFade, 0.0F);
                    TowerType.drawCircle(renderContext, placingTower, false);
                    if((elapsedMillis / 250 & 1) == 0 || System.currentTimeMillis() - blinkTimeMillis > 500L)
                    {
                        placingTower.render(renderContext, 0.0F);
                        blinkTimeMillis = System.currentTimeMillis();
                    }
                    if(placeFade <= 0.0F)
                    {
                        placingTower.setTint(255, 255, 255, 255);
                        view.level.buildTower(placingTower);
                        placingTower = null;
                        placingTypeIndex = -1;
                    }
                }
            }
            i = 8;
            if(!gameOver)
            {
                drawButtons(graphics, f);
                if(towerBuilding || towerSelecting || towerPlacing)
                {
                    if(iconCancel != null && !iconCancel.hidden)
                        iconCancel.draw(graphics, f);
                    // The confirm icon blinks on 300 ms phases while any build mode is active.
                    if(iconConfirm != null && !iconConfirm.hidden && (elapsedMillis / 300 & 1) == 0)
                        iconConfirm.draw(graphics, f);
                }
            }
            if(fastForwardButton != null && !fastForwardButton.hidden)
                fastForwardButton.draw(graphics, f);
            // While selecting, previewTower follows the cursor with a 24-pixel offset converted to
            // map space, and canPlace is recomputed every frame; the confirm check in
            // onPointerPressed and the preview draw below read it.
            if(towerSelecting && !gameOver)
            {
                previewTower.x = cursorScreenX + 24 - cameraOffset.x;
                previewTower.y = cursorScreenY + 24 - cameraOffset.y;
                previewTower.tileIndex = view.level.pixelToTile((int)previewTower.x, (int)previewTower.y);
                canPlace = view.level.canBuildAt(previewTower.tileIndex);
            } else
            if(!achievementParent.hidden || achievementLine1 != null)
            {
                // A split achievement message is drawn as two lines inside the box: the first ends
                // just above the box's vertical middle and the second starts just below it, both
                // in labelFont. Anchor 17 is HCENTER|TOP and 33 is HCENTER|BOTTOM.
                if(achievementLine1 != null)
                {
                    int k1 = 0;
                    graphics.drawImage(achievementBox, 180, 179, 17);
                    k1 = 179 + (achievementBox.getHeight() >> 1);
                    graphics.setFont(labelFont);
                    graphics.setColor(217, 255, 86);
                    graphics.drawString(achievementLine1, 180, k1 - 1, 33);
                    graphics.drawString(achievementLine2, 180, k1 + 1, 17);
                } else
                {
                    achievementButton.hideLabel = false;
                    achievementButton.draw(graphics, f);
                }
            }
            // In sell mode the upgrade and sell buttons show their prices in the bitmap font; a
            // four-character sell price such as "$120" is moved 4 pixels further left.
            if(sellMode && !gameOver)
            {
                graphics.setColor(0, 0, 0);
                if(upgradeButton.label != null && !upgradeButton.hidden)
                {
                    int j1 = (int)(upgradeButton.label.x * 360.0F);
                    int k1 = (int)(upgradeButton.label.y * 640.0F);
                    int l1 = j1 + 3 - 5;
                    int i2 = k1 + 19 - 1 + 5;
                    upgradeButton.hideLabel = true;
                    upgradeButton.draw(graphics, f);
                    numberFont.drawText(graphics, upgradeButton.label.text, l1, i2);
                }
                if(sellButton.label != null && !sellButton.hidden)
                {
                    int j1 = (int)(sellButton.label.x * 360.0F);
                    int k1 = (int)(sellButton.label.y * 640.0F);
                    int l1 = j1 + 4 - 2 - 3;
                    int i2 = k1 + 19 - 1 + 5;
                    if(sellButton.label.text.length() == 4)
                        l1 -= 4;
                    sellButton.hideLabel = true;
                    sellButton.draw(graphics, f);
                    numberFont.drawText(graphics, sellButton.label.text, l1, i2);
                }
            }
            if(configureButton != null)
                configureButton.draw(graphics, f);
            if(playbackButton != null) {
                playbackButton.draw(graphics, f);
            }
            // The selection preview blinks on 250 ms phases and is drawn only with more than 4
            // gold and a buildable tile.
            if(towerSelecting && !gameOver && (elapsedMillis / 250 & 1) == 0 && view.level.playerState.y > 4 && canPlace)
                previewTower.render(renderContext, f);
            if(!gameOver)
            {
                // The cross cursor marks an unbuildable preview tile, drawn at the cursor's screen
                // position plus 24.
                if(placingTower != null && !previewPlaceable)
                    graphics.drawImage(cursorX, cursorScreenX + 24, cursorScreenY + 24, 3);
            }
            // Exit loading bar. The dialog is centred on 360x640 and the bar is clipped to 150 ×
            // elapsed / 370 pixels, for example 75 pixels after 185 ms. The two bar images
            // alternate each frame, and the clip is reset to the full screen afterward.
            if(transitionPhase > 0)
            {
                if(transitionActive)
                {
                    int j = (360 - view.loadingDialogImage.getWidth()) / 2;
                    int l = (640 - view.loadingDialogImage.getHeight()) / 2;
                    int k1 = j;
                    int l1 = l;
                    graphics.drawImage(view.loadingDialogImage, j, l, 0);
                    long elapsed = System.currentTimeMillis() - transitionStartMillis;
                    graphics.setClip(j + 25, l + 17, (int)(150.0F * ((float)elapsed / 370F)), 10);
                    if(arrowToggle)
                    {
                        graphics.drawImage(view.loadingBarImage, k1, l1, 0);
                        arrowToggle = false;
                    } else
                    {
                        graphics.drawImage(view.loadingBarImage2, k1, l1, 0);
                        arrowToggle = true;
                    }
                    graphics.setClip(0, 0, 360, 640);
                }
                // Once 370 ms have passed in phase 1, the transition ends and the level exits with
                // code 2.
                if(transitionStartMillis != 0L && System.currentTimeMillis() - transitionStartMillis > 370L && transitionPhase == 1)
                {
                    transitionActive = false;
                    transitionStartMillis = 0L;
                    transitionPhase = 0;
                    exitLevel(2);
                }
            }
            // Debug mode outlines each button that passes the same visibility, enable and alpha
            // tests as the hit test, using centre plus or minus width and height as view
            // fractions.
            if(GameConfig.debugBounds)
            {
                graphics.setColor(16711680);
                for(int l = 0; l < super.buttons.size(); l++)
                {
                    Button button;
                    if(!(button = (Button)super.buttons.elementAt(l)).hidden && !button.disabled && button.alpha >= 0.999F)
                    {
                        int left = (int)((button.centerX - button.width) * (float)view.getWidth());
                        int right = (int)((button.centerX + button.width) * (float)view.getWidth());
                        int top = (int)((button.centerY - button.height) * (float)view.getHeight());
                        graphics.drawRect(left, top, (right - left) + 1, ((int)((button.centerY + button.height) * (float)view.getHeight()) - top) + 1);
                    }
                }

            }
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("GameHudForm. render: ").append(exception).append(" nDebug=").append(i).toString());
        }
    }

    /**
     * Draws the overlays not handled elsewhere, centred at their view-fraction positions on a
     * 360x640 screen; the victory and defeat overlays, hidden ones and those without an image are
     * skipped.
     */
    public final void drawOverlays(Graphics graphics)
    {
        if(super.overlays.isEmpty())
            return;
        int count = super.overlays.size();
        for(int j = 0; j < count; j++)
        {
            Thumbnail overlay;
            if((overlay = (Thumbnail)super.overlays.elementAt(j)).name.equals("DefeatText") || overlay.name.equals("VictoryText") || overlay.hidden || overlay.image == null)
            {
                continue;
            }
            int x = (int)(360F * overlay.centerX);
            int y = (int)(640F * overlay.centerY);
            graphics.drawImage(overlay.image, x, y, 3);
        }

    }

    /**
     * Reads or writes the camera offset and cursor tile in one fixed order, so loading and saving
     * stay aligned. After a read, the pause banner is pinned and the playback button is shown
     * toggled. firstFrame is cleared so the next press is handled normally instead of resuming,
     * and the camera is clamped to the current map.
     */
    public final void syncState(RecordSerializer store)
    {
        cameraOffset.x = store.transferFloat(cameraOffset.x);
        cameraOffset.y = store.transferFloat(cameraOffset.y);
        cursorTile.x = store.transferInt(cursorTile.x);
        cursorTile.y = store.transferInt(cursorTile.y);
        if(store.reading)
        {
            setBanner(GameMidlet.texts[18], 0.0F, true);
            playbackButton.toggled = true;
        }
        firstFrame = false;
        clampCamera();
    }

    /**
     * Confirm action for the cursor tile, sampled at the cursor's screen position plus 24. While
     * building, it only leaves building mode; the build itself happens afterward, when
     * onCornerPressed clears placingTypeIndex and render fades the preview out and calls
     * buildTower, or drops it if unbuildable. While selecting, it commits the chosen type and
     * enters building mode. Otherwise it opens sell mode on a built tile or, in sell mode, applies
     * the chosen sell or upgrade.
     */
    private void handleBuildTap(Point2 touch)
    {
        touchOffset.x = cursorScreenX + buildOffsetX;
        touchOffset.y = cursorScreenY + buildOffsetY;
        Point mapPoint = screenToMap(touchOffset);
        if(towerBuilding)
        {
            towerBuilding = false;
            if(iconCancel != null)
                iconCancel.hidden = true;
            if(iconConfirm != null)
                iconConfirm.hidden = true;
            return;
        }
        if(towerSelecting)
        {
            // The switch maps the selected index to its button name with the same index-to-name
            // pairs as onPointerPressed; an index outside 0–5 leaves the previous name in place.
            placingTypeIndex = selectedTowerType;
            switch(placingTypeIndex)
            {
            default:
                break;

            case 0:
                selectedTowerName = "GatlingTower";
                break;

            case 1:
                selectedTowerName = "GooTower";
                break;

            case 2:
                selectedTowerName = "MissileTower";
                break;

            case 3:
                selectedTowerName = "FlameTower";
                break;

            case 4:
                selectedTowerName = "LightningTower";
                break;

            case 5:
                selectedTowerName = "MortarTower";
                break;
            }
            // selectTowerButton sets towerChanged, which makes the tail of onCornerPressed create
            // placingTower at the cursor; pressed buttons are then marked selected.
            selectTowerButton(touch);
            for(int i = 0; i < towerButtons.length; i++)
                if(towerButtons[i] != null && !towerButtons[i].hidden && towerButtons[i].state == ButtonState.PRESSED)
                    towerButtons[i].state = ButtonState.SELECTED;

            towerBuilding = true;
            towerSelecting = false;
            canPlace = true;
            return;
        }
        int tileIndex = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y);
        // Entering sell mode hides the tower buttons; onCornerPressed then focuses the nearest
        // tower and opens the menu beside it.
        if(view.level.isTowerBuilt(tileIndex) && !sellMode)
        {
            sellMode = true;
            for(int l = 0; l < towerButtons.length; l++)
                if(towerButtons[l] != null)
                    towerButtons[l].hidden = true;

            return;
        }
        if(sellMode)
        {
            // Sell is applied first and clears hoverTowerIndex, so when both buttons were
            // selected, the upgrade call finds no tower and does nothing.
            if(sellButton.state == ButtonState.SELECTED)
                sellTower();
            if(upgradeButton.state == ButtonState.SELECTED)
                upgradeTower();
            sellButton.state = ButtonState.NORMAL;
            upgradeButton.state = ButtonState.NORMAL;
            sellMode = false;
            for(int k = 0; k < towerButtons.length; k++)
                if(towerButtons[k] != null)
                    towerButtons[k].hidden = false;

        }
    }

    /**
     * A three-second request yields a fade limit of 1.5, so the text rises for 1.5 s and decays
     * for 1.5 s of unpaused time.
     */
    public final void showBanner(String text)
    {
        setBanner(text, 3.0F, false);
    }

    /**
     * Starts or replaces the banner text. A null text restores the text and fade saved by the last
     * pinned call. The pin flag saves the current text and fade, then lifts the fade to at least
     * 1. Repeating the text already shown keeps the fade running instead of restarting it, and any
     * exception is swallowed.
     */
    public final void setBanner(String s, float f, boolean flag)
    {
        try
        {
            // Null restores the saved banner: the fade returns to its saved level with a zero
            // limit, so the restored text decays from there.
            if(s == null)
            {
                messageFade = messageFadeBase;
                messageFadeLimit = 0.0F;
                labelText = pendingLabelText;
                pendingLabelText = null;
                return;
            }
            // With no banner showing, the fade restarts from 0 toward half the requested duration.
            if(labelText == null)
            {
                messageFadeLimit = f * 0.5F;
                messageFade = 0.0F;
            }
            if(flag)
            {
                messageFadeBase = messageFade;
                pendingLabelText = labelText;
                messageFade = Math.max(1.0F, messageFade);
            }
            if(labelText != null)
            {
                if(labelText.compareTo(s) != 0)
                {
                    labelText = s;
                    messageFadeLimit = f * 0.5F;
                }
            } else
            {
                labelText = s;
                messageFadeLimit = f * 0.5F;
            }
        }
        catch(Exception exception)
        {
        }
    }

    /**
     * Starts the end-of-level sequence once. It hides the speed, playback and configure buttons,
     * picks the victory or defeat overlay, sets a 4-second hold and a zoom of 3, records the
     * overlay's base scale for update to restore, and asks the level to prepare. Later calls only
     * re-hide the buttons.
     */
    public final void showGameOver(boolean victory)
    {
        fastForwardButton.hidden = true;
        playbackButton.hidden = true;
        configureButton.hidden = true;
        fastForwardButton.toggled = false;
        if(!gameOver)
        {
            gameOver = true;
            transitionActive = true;
            transitionStartMillis = System.currentTimeMillis();
            activeThumbnail = victory ? victoryText : defeatText;
            activeThumbnail.hidden = false;
            holdTimer = 4.0F;
            bannerShown = false;
            transitionZoom = 3.0F;
            Color color = activeThumbnail.color;
            activeThumbnail.color = color;
            transitionCenterX = activeThumbnail.scaleX;
            transitionCenterY = activeThumbnail.scaleY;
            view.level.prepareLevel();
        }
    }

    /**
     * Shows the playback and configure buttons, and the fast-forward button only when GameLevel
     * reports the main-kind level for this map as saved.
     */
    public final void refreshButtons()
    {
        fastForwardButton.hidden = false;
        playbackButton.hidden = false;
        configureButton.hidden = false;
        if(!GameLevel.checkLevelSaved(LevelKind.MAIN, view.level.mapName))
        {
            fastForwardButton.hidden = true;
            return;
        }
        fastForwardButton.hidden = false;
    }

    /**
     * Dispatches by the button's press selector. Tower selectors set placingTypeIndex only when
     * none is chosen yet, so an existing choice is kept. Fast forward flips gameSpeed between 1
     * and 2 without touching the button's toggle. Playback resumes with reset timers when the
     * level is not running; otherwise it requests a pause and pins the pause banner, swallowing
     * any exception.
     */
    public final void onButtonPressed(Button button, Point2 touch)
    {
        if(button == null)
            return;
        String s = button.pressSelector;
        if(s.compareTo("onButtonPressBuildGatlingTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 0;
            return;
        }
        if(s.compareTo("onButtonPressBuildGooTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 1;
            return;
        }
        if(s.compareTo("onButtonPressBuildMissileTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 2;
            return;
        }
        if(s.compareTo("onButtonPressBuildLightningTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 4;
            return;
        }
        if(s.compareTo("onButtonPressBuildFlameTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 3;
            return;
        }
        if(s.compareTo("onButtonPressBuildMortarTower:withTouches:withEvent:") == 0)
        {
            if(placingTypeIndex == -1)
                placingTypeIndex = 5;
            return;
        }
        if(s.compareTo("onButtonPressConfigure:withTouches:withEvent:") == 0)
        {
            openConfigure();
            return;
        }
        if(s.compareTo("onButtonPressFastForward:withTouches:withEvent:") == 0)
        {
            view.level.gameSpeed = view.level.gameSpeed == 1 ? 2 : 1;
            return;
        }
        if(s.compareTo("onButtonPressPlayback:withTouches:withEvent:") == 0)
        {
            try
            {
                if(view.level.gameState != Phase.RUNNING)
                {
                    view.level.resetTimers();
                    view.level.resumeGame();
                    return;
                }
                view.level.requestPause();
                setBanner(GameMidlet.texts[18], 0.0F, true);
            }
            catch(Exception exception)
            {
            }
            return;
        }
        if(s.compareTo("onButtonPressSellTower:withTouches:withEvent:") == 0)
        {
            sellTower();
            return;
        }
        if(s.compareTo("onButtonPressUpgradeTower:withTouches:withEvent:") == 0)
            upgradeTower();
    }

    /**
     * Finds the visible, enabled button whose name matches selectedTowerName ignoring case,
     * presses it through onButtonPressed, marks the type as changed and retypes previewTower.
     * Returns false for an empty name or when no button qualifies, for example when update has
     * disabled it because gold is below its base cost.
     */
    private boolean selectTowerButton(Point2 touch)
    {
        boolean flag = false;
        if(!selectedTowerName.equals(""))
        {
            for(int i = 0; i < super.buttons.size(); i++)
            {
                Button button;
                if((button = (Button)super.buttons.elementAt(i)).name.equalsIgnoreCase(selectedTowerName) && !button.hidden && !button.disabled)
                {
                    flag = true;
                    activeButton = button;
                    hitButton = button;
                    if(button.pressSelector != null)
                    {
                        onButtonPressed(button, touch);
                        towerChanged = true;
                        if(button.hasToggleImage)
                            button.toggled = !button.toggled;
                        // onButtonPressed keeps an existing placingTypeIndex, so the type chosen
                        // by the caller becomes selectedTowerType.
                        selectedTowerType = placingTypeIndex;
                        refreshBuildPreview();
                    }
                    button.state = ButtonState.PRESSED;
                    towerSelecting = false;
                    canPlace = true;
                    return flag;
                }
            }

            return flag;
        }
        return flag;
    }

    /**
     * Highlights the selected type's button when the player has at least its base cost in gold,
     * returning every other button in the panel to the normal state; when the type is
     * unaffordable, button states are left alone.
     */
    private void refreshTowerAvailability()
    {
        String s = "GatlingTower";
        boolean affordable = false;
        if(selectedTowerType == 0)
        {
            s = "GatlingTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(0);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        } else
        if(selectedTowerType == 1)
        {
            s = "GooTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(1);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        } else
        if(selectedTowerType == 2)
        {
            s = "MissileTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(2);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        } else
        if(selectedTowerType == 3)
        {
            s = "FlameTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(3);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        } else
        if(selectedTowerType == 4)
        {
            s = "LightningTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(4);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        } else
        if(selectedTowerType == 5)
        {
            s = "MortarTower";
            TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(5);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            affordable = view.level.playerState.y >= baseLevel.cost;
        }
        if(affordable)
        {
            for(int i = 0; i < super.buttons.size(); i++)
            {
                Button button;
                (button = (Button)super.buttons.elementAt(i)).state = ButtonState.NORMAL;
                if(button.name.equals(s))
                    button.state = ButtonState.SELECTED;
            }

        }
    }

    /**
     * Scrolls so the cursor tile's top-left sits 24 pixels above and left of the view centre, then
     * clamps so the map covers the view. On a 360x640 view with the tile at (300, 500) and a
     * 480-pixel-wide map, x becomes 156 − 300 = −144; since −144 + 480 < 360 it moves to −120, and
     * the cursor lands at screen x 180. A map narrower than the view ends with a positive offset
     * that aligns its right edge with the view's.
     */
    private void centerCamera()
    {
        int targetX = (view.getWidth() >> 1) - 24;
        GameLevel level = view.level;
        Point cursorPos = level.tileToScreen(cursorTile.x, cursorTile.y);
        cameraOffset.x = (float)targetX - cursorPos.x;
        if(cameraOffset.x > 0.0F)
            cameraOffset.x = 0.0F;
        if(cameraOffset.x + (float)level.mapPixelWidth < (float)view.getWidth())
            cameraOffset.x = (float)view.getWidth() - (float)level.mapPixelWidth;
        int targetY = (view.getHeight() >> 1) - 24;
        cameraOffset.y = (float)targetY - cursorPos.y;
        if(cameraOffset.y > 0.0F)
            cameraOffset.y = 0.0F;
        if(cameraOffset.y + (float)level.mapPixelHeight < (float)view.getHeight())
            cameraOffset.y = (float)view.getHeight() - (float)level.mapPixelHeight;
        cursorScreenX = (int)(cameraOffset.x + cursorPos.x);
        cursorScreenY = (int)(cameraOffset.y + cursorPos.y);
    }

    /**
     * Moves the cursor by a tile step clamped to the build bounds and ignores input while the
     * level locks it. The move is refused when the target tile compares equal to Entity.create();
     * a successful move recentres the camera.
     */
    private void moveCursor(int i, int j)
    {
        if(view.level.inputLocked)
            return;
        int k = cursorTile.x + i;
        int l = cursorTile.y + j;
        if(k > view.level.maxBuildTileX)
            k = view.level.maxBuildTileX;
        if(k < view.level.minBuildTileX)
            k = view.level.minBuildTileX;
        if(l > view.level.maxBuildTileY)
            l = view.level.maxBuildTileY;
        if(l < view.level.minBuildTileY)
            l = view.level.minBuildTileY;
        int i1 = view.level.tileIndex(k, l);
        if(view.level.tiles[i1] == Entity.create())
            return;
        cursorTile.x = k;
        cursorTile.y = l;
        centerCamera();
    }

    /**
     * Steps the selected type forward and falls back to type 0 when gold is below the threshold
     * for the new type: 10, 20, 50, 70 and 120 for types 1 to 5 on the extended screen. With 30
     * gold there, moving from 2 to 3 fails the 50 test and wraps to 0. The standard screen skips
     * type 3: from 2 it goes to 4 with at least 70 gold, otherwise to 0, and any step past 4 wraps
     * to 0.
     */
    private void nextTowerType()
    {
        int i = view.level.playerState.y;
        selectedTowerType++;
        if(listener.loadedScreenName.compareTo(ScreenManager2.gameHudExtendedScreen) == 0)
        {
            switch(selectedTowerType)
            {
            case 1:
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 2:
                if(i < 20)
                    selectedTowerType = 0;
                break;

            case 3:
                if(i < 50)
                    selectedTowerType = 0;
                break;

            case 4:
                if(i < 70)
                    selectedTowerType = 0;
                break;

            case 5:
                if(i < 120)
                    selectedTowerType = 0;
                break;

            case 6:
                selectedTowerType = 0;
                break;
            }
        } else
        {
            switch(selectedTowerType)
            {
            case 1:
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 2:
                if(i < 20)
                    selectedTowerType = 0;
                break;

            case 3:
            case 4:
                if(i < 70)
                    selectedTowerType = 0;
                else
                    selectedTowerType = 4;
                break;

            default:
                selectedTowerType = 0;
                break;
            }
        }
        refreshBuildPreview();
    }

    /**
     * Steps the selected type backward, landing on the highest type the gold thresholds allow when
     * the new type is unaffordable or the step wraps below 0. On the extended screen with 60 gold,
     * stepping back from 0 lands on 3 because 50 ≤ 60 < 70. On the standard screen type 3 is
     * skipped: wrapping from 0 picks 4 with at least 70 gold, 2 with 20 to 69, 1 with 10 to 19 and
     * 0 below 10.
     */
    private void previousTowerType()
    {
        int i = view.level.playerState.y;
        selectedTowerType--;
        if(listener.loadedScreenName.compareTo(ScreenManager2.gameHudExtendedScreen) == 0)
        {
            switch(selectedTowerType)
            {
            case -1:
            case 5:
                if(i < 120 && i >= 70)
                    selectedTowerType = 4;
                else
                if(i < 70 && i >= 50)
                    selectedTowerType = 3;
                else
                if(i < 50 && i >= 20)
                    selectedTowerType = 2;
                else
                if(i < 20 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                else
                    selectedTowerType = 5;
                break;

            case 1:
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 2:
                if(i < 20 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 3:
                if(i < 50 && i >= 20)
                    selectedTowerType = 2;
                else
                if(i < 20 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 4:
                if(i < 70 && i >= 50)
                    selectedTowerType = 3;
                else
                if(i < 50 && i >= 20)
                    selectedTowerType = 2;
                else
                if(i < 20 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                break;
            }
        } else
        {
            switch(selectedTowerType)
            {
            case -1: 
                if(i < 70 && i >= 20)
                    selectedTowerType = 2;
                else
                if(i < 70 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                else
                    selectedTowerType = 4;
                break;

            case 1:
                if(i < 10)
                    selectedTowerType = 0;
                break;

            case 2:
            case 3:
                if(i < 20 && i >= 10)
                    selectedTowerType = 1;
                else
                if(i < 10)
                    selectedTowerType = 0;
                else
                    selectedTowerType = 2;
                break;
            }
        }
        refreshBuildPreview();
    }

    /**
     * Copies the selected type into towerTypeIndex and retypes previewTower to that template's
     * base level, with a fresh animation controller for its actor.
     */
    private void refreshBuildPreview()
    {
        towerTypeIndex = selectedTowerType;
        if(previewTower != null)
        {
            Vector vector = GameLevel.getTowerTemplates();
            TowerType towerType = (TowerType)vector.elementAt(towerTypeIndex);
            TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
            previewTower.towerClass = towerType;
            previewTower.binding = towerType;
            previewTower.techLevel = baseLevel;
            previewTower.animator = null;
            previewTower.animator = new AnimationController(towerType.actor);
        }
    }

    /**
     * Switches the pending preview to another type in place, keeping its tile, but only when a
     * preview exists and the new type's base cost is affordable; otherwise nothing changes.
     */
    private void switchPlacingTower(int typeIndex)
    {
        Vector vector = GameLevel.getTowerTemplates();
        TowerType towerType = (TowerType)vector.elementAt(typeIndex);
        TechLevel baseLevel;
        if(placingTower != null && (baseLevel = (TechLevel)towerType.levels.elementAt(0)).cost <= view.level.playerState.y)
        {
            placingTypeIndex = typeIndex;
            placingTower.techLevel = baseLevel;
            placingTower.towerClass = towerType;
            placingTower.binding = towerType;
            placingTower.animator = null;
            placingTower.animator = new AnimationController(towerType.actor);
        }
    }

    /**
     * Handles a pointer press. The first press after the level appears only resumes play.
     * Otherwise the touch is turned into view fractions and tested against visible, enabled, fully
     * opaque buttons, and the first button that reaches a handled case ends the scan. Without a
     * button hit, the press acts on the map: it cancels sell mode, moves the cursor and confirms
     * on a buildable tile, or during placement picks the tile for the preview.
     */
    public final void onPointerPressed(Point2 touch)
    {
        if(gameOver)
            return;
        if(firstFrame)
        {
            firstFrame = false;
            refreshMapState();
            playbackButton.toggled = false;
            return;
        }
        lastTouchPoint.x = touch.x;
        lastTouchPoint.y = touch.y;
        Point point = new Point(touch.x, touch.y);
        activeButton = null;
        point.x /= (float)view.getWidth();
        point.y /= (float)view.getHeight();
        hitButton = null;
        for(int i = 0; i < super.buttons.size(); i++)
        {
            Button button = (Button)super.buttons.elementAt(i);
            minX = button.centerX - button.width;
            maxX = button.centerX + button.width;
            minY = button.centerY - button.height;
            maxY = button.centerY + button.height;
            // Button width and height are half-extents: the hit box runs from the centre minus to
            // the centre plus each of them.
            if(point.x >= button.centerX - button.width && point.x <= button.centerX + button.width && point.y >= button.centerY - button.height && point.y <= button.centerY + button.height && !button.hidden && !button.disabled && button.alpha >= 0.999F)
            {
                // Playback and configure are routed through onCornerPressed with their own flag
                // values, and the flag is reset to 0 afterward so a later call does not reuse it.
                if(button == playbackButton)
                {
                    // Setting lastTouchPoint to −1 marks the press as consumed by a button, so it
                    // cannot equal a later release position.
                    lastTouchPoint.x = -1;
                    lastTouchPoint.y = -1;
                    InputFlags.pressFlags = 2097152;
                    onCornerPressed(touch);
                    InputFlags.pressFlags = 0;
                    return;
                }
                if(button == configureButton)
                {
                    lastTouchPoint.x = -1;
                    lastTouchPoint.y = -1;
                    InputFlags.pressFlags = 4194304;
                    onCornerPressed(touch);
                    InputFlags.pressFlags = 0;
                    return;
                }
                // In sell mode, pressing upgrade or sell selects it and immediately confirms
                // through the 0x100000 branch, which runs handleBuildTap to apply it.
                if(sellMode)
                {
                    if(button == upgradeButton)
                    {
                        upgradeButton.state = ButtonState.SELECTED;
                        activeButton = button;
                        hitButton = button;
                        InputFlags.pressFlags = 1048576;
                        onCornerPressed(touch);
                        lastTouchPoint.x = -1;
                        lastTouchPoint.y = -1;
                        hitButton = button;
                    } else
                    if(button == sellButton)
                    {
                        sellButton.state = ButtonState.SELECTED;
                        activeButton = button;
                        hitButton = button;
                        InputFlags.pressFlags = 1048576;
                        onCornerPressed(touch);
                        lastTouchPoint.x = -1;
                        lastTouchPoint.y = -1;
                        hitButton = button;
                    }
                } else
                if(!towerBuilding && !towerPlacing)
                {
                    // A tower button pressed while idle starts placement mode: the other tower
                    // buttons are hidden, the cancel icon appears, and the confirm icon moves onto
                    // the pressed button's position to wait for a map tap.
                    for(int j = 0; j < towerButtons.length; j++)
                        if(towerButtons[j] == button)
                        {
                            placingTypeIndex = j;
                            switch(placingTypeIndex)
                            {
                            default:
                                break;

                            case 0:
                                selectedTowerName = "GatlingTower";
                                break;

                            case 1:
                                selectedTowerName = "GooTower";
                                break;

                            case 2:
                                selectedTowerName = "MissileTower";
                                break;

                            case 3:
                                selectedTowerName = "FlameTower";
                                break;

                            case 4:
                                selectedTowerName = "LightningTower";
                                break;

                            case 5:
                                selectedTowerName = "MortarTower";
                                break;
                            }
                            towerPlacing = true;
                            selectedTowerType = placingTypeIndex;
                            button.state = ButtonState.SELECTED;
                            if(iconCancel != null)
                                iconCancel.hidden = false;
                            if(iconConfirm != null)
                            {
                                iconConfirm.centerX = iconConfirm.x = button.x;
                                iconConfirm.centerY = iconConfirm.y = button.y;
                            }
                            for(int j1 = 0; j1 < towerButtons.length; j1++)
                                if(towerButtons[j1] != null && towerButtons[j1] != button)
                                    towerButtons[j1].hidden = true;

                            activeButton = button;
                            hitButton = button;
                            lastTouchPoint.x = -1;
                            lastTouchPoint.y = -1;
                            break;
                        }

                }
                // Cancel ends the current build step through releaseTouch. Confirm is accepted
                // only while building, or while selecting on a placeable tile; it then confirms
                // through onCornerPressed and shows the tower buttons again.
                releaseBlock:
                {
                    if(towerBuilding || towerPlacing || towerSelecting)
                    {
                        if(button == iconCancel)
                            releaseTouch(touch);
                        else
                        {
                            if(button != iconConfirm || !towerBuilding && (!towerSelecting || !canPlace))
                                break releaseBlock;
                            if(towerBuilding || towerSelecting)
                            {
                                InputFlags.pressFlags = 1048576;
                                onCornerPressed(touch);
                                for(int i1 = 0; i1 < towerButtons.length; i1++)
                                    if(towerButtons[i1] != null)
                                    {
                                        towerButtons[i1].hidden = false;
                                        towerButtons[i1].state = ButtonState.NORMAL;
                                    }

                            }
                        }
                        activeButton = button;
                        hitButton = button;
                        lastTouchPoint.x = -1;
                        lastTouchPoint.y = -1;
                    }
                }
                // Fast forward is taken only when no selection, sell or build step is active.
                if(button.name.compareTo("FastForward") == 0 && !towerSelecting && !sellMode && !towerBuilding)
                {
                    activeButton = button;
                    hitButton = button;
                    InputFlags.pressFlags = 1;
                    onCornerPressed(touch);
                    lastTouchPoint.x = -1;
                    lastTouchPoint.y = -1;
                    hitButton = button;
                }
                if(hitButton != null)
                    break;
            }
        }
        if(hitButton == null && !towerSelecting)
        {
            // A press that hits no button cancels sell mode through the cancel flag.
            if(sellMode)
            {
                InputFlags.pressFlags = 32768;
                onCornerPressed(touch);
                lastTouchPoint.x = -1;
                lastTouchPoint.y = -1;
            } else
            if(!towerBuilding && !towerPlacing)
            {
                // Idle map tap: a tile inside the build bounds becomes the cursor and is confirmed
                // at once, which opens sell mode when a tower stands there. Taps outside the
                // bounds, off the map, or on a tile refused by the Entity.create() comparison go
                // to handleOffMapTap.
                point.x = touch.x;
                point.y = touch.y;
                Point mapPoint = screenToMap(point);
                int k;
                if((k = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y)) >= 0)
                {
                    Point2 tileCoords;
                    if((tileCoords = view.level.getTileCoords(k)).x > view.level.maxBuildTileX)
                    {
                        handleOffMapTap(touch);
                        return;
                    }
                    if(tileCoords.x < view.level.minBuildTileX)
                    {
                        handleOffMapTap(touch);
                        return;
                    }
                    if(tileCoords.y > view.level.maxBuildTileY)
                    {
                        handleOffMapTap(touch);
                        return;
                    }
                    if(tileCoords.y < view.level.minBuildTileY)
                    {
                        handleOffMapTap(touch);
                        return;
                    }
                    int i2 = view.level.tileIndex(tileCoords.x, tileCoords.y);
                    if(view.level.tiles[i2] == Entity.create())
                    {
                        handleOffMapTap(touch);
                        return;
                    }
                    cursorTile.x = tileCoords.x;
                    cursorTile.y = tileCoords.y;
                    centerCamera();
                    InputFlags.pressFlags = 1048576;
                    onCornerPressed(touch);
                } else
                {
                    handleOffMapTap(touch);
                }
            } else
            {
                // During placement or building, a map tap moves the cursor to a tile inside the
                // build area. From placement it passes through selecting into building in one
                // step, because the confirm flag's handleBuildTap commits the selected type and
                // onCornerPressed then creates the preview. While building, the tap just moves the
                // existing preview.
                point.x = touch.x;
                point.y = touch.y;
                Point mapPoint = screenToMap(point);
                int j;
                if((j = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y)) >= 0)
                {
                    Point2 tileCoords;
                    if((tileCoords = view.level.getTileCoords(j)).x > view.level.maxBuildTileX)
                        return;
                    if(tileCoords.x < view.level.minBuildTileX)
                        return;
                    if(tileCoords.y > view.level.maxBuildTileY)
                        return;
                    if(tileCoords.y < view.level.minBuildTileY)
                        return;
                    int l = view.level.tileIndex(tileCoords.x, tileCoords.y);
                    if(view.level.tiles[l] == Entity.create())
                        return;
                    cursorTile.x = tileCoords.x;
                    cursorTile.y = tileCoords.y;
                    centerCamera();
                    touchPoint.x = cursorScreenX;
                    touchPoint.y = cursorScreenY;
                    if(towerPlacing)
                    {
                        towerPlacing = false;
                        iconConfirm.hidden = false;
                        refreshBuildPreview();
                        towerSelecting = true;
                        InputFlags.pressFlags = 1048576;
                        onCornerPressed(touch);
                    } else
                    {
                        snapPreviewTo(touchPoint);
                    }
                }
            }
        }
        // With no tower focused, the drag start is reset to this press so the next drag pans from
        // here.
        if(hoverTowerIndex == -1)
        {
            Point pressPoint = new Point(touch.x, touch.y);
            dragAccumulated = 0.0F;
            lastDragPoint = pressPoint;
        }
    }

    /**
     * In debug mode, a tap in the top-right 30-pixel corner (x ≥ 330, y ≤ 30) asks the level to
     * load through the 1024 flag.
     */
    private void handleOffMapTap(Point2 touch)
    {
        if(GameConfig.debugKeys && touch.x >= 330 && touch.y <= 30)
        {
            InputFlags.pressFlags = 1024;
            onCornerPressed(touch);
        }
    }

    public final void onPointerReleased(Point2 touch)
    {
        if(gameOver)
            return;
        if(lastTouchPoint.x == touch.x && lastTouchPoint.y == touch.y && !towerBuilding && !towerSelecting && !towerPlacing && towerSelecting && !canPlace)
            releaseTouch(touch);
        // Each release resets the drag start to the release point and zeroes the accumulated drag
        // distance.
        Point releasePoint = new Point(touch.x, touch.y);
        dragAccumulated = 0;
        lastDragPoint = releasePoint;
    }

    /**
     * Pans the map by the pointer's movement, but only when no build step is confirming, no button
     * took the press, the sell menu is closed and no tower type is pending. The offset is clamped,
     * and the cursor's screen position is recomputed so it stays on the same tile. A drag from
     * (100, 200) to (130, 190) shifts the camera by (30, −10) before clamping.
     */
    public final void onPointerDragged(Point2 touch)
    {
        if(gameOver)
            return;
        if(towerBuilding)
            return;
        if(activeButton != null)
            return;
        if(!modifyButton.expanding)
            return;
        Point dragPoint = new Point();
        synchronized(lock)
        {
            dragPoint.x = touch.x;
            dragPoint.y = touch.y;
            if(placingTypeIndex == -1)
            {
                try {
                    Point previous = lastDragPoint;
                    lastDragPoint = dragPoint;
                    float dx = dragPoint.x - previous.x;
                    float dy = dragPoint.y - previous.y;
                    // dragAccumulated sums the distances moved since the last press or release.
                    dragAccumulated += MathUtil.sqrtFast(dx * dx + dy * dy);
                    cameraOffset.x = cameraOffset.x + (dragPoint.x - previous.x);
                    cameraOffset.y = cameraOffset.y + (dragPoint.y - previous.y);
                    clampCamera();
                    Point cursorPos = view.level.tileToScreen(cursorTile.x, cursorTile.y);
                    cursorScreenX = (int)(cameraOffset.x + cursorPos.x);
                    cursorScreenY = (int)(cameraOffset.y + cursorPos.y);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Central dispatcher for the value callers place in InputFlags.pressFlags before calling. The
     * first call after the level appears only resumes play. After the chosen branch, a common tail
     * creates a new preview when the type changed, refocuses or closes the sell menu, and drops an
     * unbuildable preview outside building mode. It also clears placingTypeIndex when not
     * building, which lets render commit a pending preview. Exceptions are printed and end the
     * call.
     */
    public final void onCornerPressed(Point2 touch)
    {
        try
        {
            if(firstFrame)
            {
                firstFrame = false;
                refreshMapState();
                playbackButton.toggled = false;
                return;
            }
            if(gameOver)
                return;
            if(GameConfig.debugKeys && InputFlags.pressFlags == 1024)
            {
                view.level.loadRequested = true;
                return;
            }
            // Tower-type flags 2, 4, 8, 32, 16 and 64 map to types 0, 1, 2, 4, 3 and 5, with
            // minimum gold of 5, 10, 20, 70, 50 and 120; the last two act only on the extended
            // screen. While building, the same type confirms and another type switches the
            // preview. Otherwise an affordable type is selected, and building starts when its
            // button can be pressed.
            if(InputFlags.pressFlags == 2)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 0)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(0);
                } else
                if(!towerBuilding && view.level.playerState.y >= 5)
                {
                    selectedTowerName = "GatlingTower";
                    placingTypeIndex = 0;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 4)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 1)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(1);
                } else
                if(!towerBuilding && view.level.playerState.y >= 10)
                {
                    selectedTowerName = "GooTower";
                    placingTypeIndex = 1;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 8)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 2)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(2);
                } else
                if(!towerBuilding && view.level.playerState.y >= 20)
                {
                    selectedTowerName = "MissileTower";
                    placingTypeIndex = 2;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 32)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 4)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(4);
                } else
                if(!towerBuilding && view.level.playerState.y >= 70)
                {
                    selectedTowerName = "LightningTower";
                    placingTypeIndex = 4;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 16 && listener.loadedScreenName.compareTo(ScreenManager2.gameHudExtendedScreen) == 0)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 3)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(3);
                } else
                if(!towerBuilding && view.level.playerState.y >= 50)
                {
                    selectedTowerName = "FlameTower";
                    placingTypeIndex = 3;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 64 && listener.loadedScreenName.compareTo(ScreenManager2.gameHudExtendedScreen) == 0)
            {
                if(!canPlace)
                    return;
                if(towerBuilding)
                {
                    if(placingTypeIndex == 5)
                        handleBuildTap(touch);
                    else
                        switchPlacingTower(5);
                } else
                if(!towerBuilding && view.level.playerState.y >= 120)
                {
                    selectedTowerName = "MortarTower";
                    placingTypeIndex = 5;
                    if(selectTowerButton(touch))
                        towerBuilding = true;
                }
            } else
            if(InputFlags.pressFlags == 512)
            {
                // Flag 512 upgrades the tower under the cursor directly, leaving sell mode first;
                // it is ignored while building.
                if(towerBuilding)
                    return;
                if(sellMode)
                {
                    sellMode = false;
                    for(int k = 0; k < towerButtons.length; k++)
                        if(towerButtons[k] != null)
                            towerButtons[k].hidden = false;
                }
                touchOffset.x = cursorScreenX + buildOffsetX;
                touchOffset.y = cursorScreenY + buildOffsetY;
                Point mapPoint = screenToMap(touchOffset);
                int tileIndex = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y);
                if(view.level.isTowerBuilt(tileIndex))
                {
                    hoverTowerIndex = tileIndex;
                    upgradeTower();
                }
            } else
            if(InputFlags.pressFlags == 1)
            {
                // Flag 1 toggles fast forward between speed 1 and 2 and keeps the button's toggle
                // in step; a hidden button ignores it.
                if(!fastForwardButton.hidden)
                    if(fastForwardButton.toggled)
                    {
                        fastForwardButton.toggled = false;
                        view.level.gameSpeed = 1;
                    } else
                    {
                        fastForwardButton.toggled = true;
                        view.level.gameSpeed = 2;
                    }
            } else
            if(InputFlags.pressFlags == 0x40000)
            {
                if(sellMode)
                {
                    sellButton.state = ButtonState.SELECTED;
                    upgradeButton.state = ButtonState.NORMAL;
                } else
                if(towerSelecting)
                {
                    if(!canPlace)
                        return;
                    previousTowerType();
                    refreshTowerAvailability();
                } else
                {
                    moveCursor(-1, 0);
                    if(towerBuilding)
                    {
                        touchPoint.x = cursorScreenX;
                        touchPoint.y = cursorScreenY;
                        snapPreviewTo(touchPoint);
                    }
                }
            } else
            if(InputFlags.pressFlags == 0x10000)
            {
                if(towerSelecting)
                {
                    if(!canPlace)
                        return;
                    nextTowerType();
                    refreshTowerAvailability();
                } else
                {
                    moveCursor(0, -1);
                }
                if(towerBuilding)
                {
                    touchPoint.x = cursorScreenX;
                    touchPoint.y = cursorScreenY;
                    snapPreviewTo(touchPoint);
                } else
                if(sellMode)
                {
                    sellButton.state = ButtonState.NORMAL;
                    upgradeButton.state = ButtonState.NORMAL;
                    sellMode = false;
                    for(int k = 0; k < towerButtons.length; k++)
                        if(towerButtons[k] != null)
                            towerButtons[k].hidden = false;
                }
            } else
            if(InputFlags.pressFlags == 0x80000)
            {
                if(sellMode)
                {
                    sellButton.state = ButtonState.NORMAL;
                    upgradeButton.state = ButtonState.SELECTED;
                } else
                if(towerSelecting)
                {
                    if(!canPlace)
                        return;
                    nextTowerType();
                    refreshTowerAvailability();
                } else
                {
                    moveCursor(1, 0);
                    if(towerBuilding)
                        snapPreviewTo(new Point2(cursorScreenX, cursorScreenY));
                }
            } else
            if(InputFlags.pressFlags == 0x20000)
            {
                if(towerSelecting)
                {
                    if(!canPlace)
                        return;
                    previousTowerType();
                    refreshTowerAvailability();
                } else
                {
                    moveCursor(0, 1);
                }
                if(towerBuilding)
                    snapPreviewTo(new Point2(cursorScreenX, cursorScreenY));
                else
                if(sellMode)
                {
                    sellButton.state = ButtonState.NORMAL;
                    upgradeButton.state = ButtonState.NORMAL;
                    sellMode = false;
                    for(int k = 0; k < towerButtons.length; k++)
                        if(towerButtons[k] != null)
                            towerButtons[k].hidden = false;
                }
            } else
            if(InputFlags.pressFlags == 0x100000)
            {
                // Flag 0x100000 is the confirm action used by map taps, the confirm icon and the
                // sell-menu buttons.
                handleBuildTap(touch);
            } else
            if(InputFlags.pressFlags != 2048 && InputFlags.pressFlags != 32768)
            {
                if(InputFlags.pressFlags == 2097152)
                    triggerButton("Playback", touch);
                else
                if(InputFlags.pressFlags == 4194304 && !configureButton.hidden)
                    triggerButton("Configure", touch);
            } else
            {
                // Cancel flags first show the tower buttons again if a build step is active, then
                // undo the most specific step: selection first, then sell mode, then building
                // (which discards the preview), then placement. With nothing active, cancel opens
                // the configure transition.
                if(towerPlacing || towerBuilding || towerSelecting)
                {
                    iconCancel.hidden = true;
                    iconConfirm.hidden = true;
                    for(int j = 0; j < towerButtons.length; j++)
                        if(towerButtons[j] != null)
                        {
                            towerButtons[j].hidden = false;
                            towerButtons[j].state = ButtonState.NORMAL;
                        }

                }
                if(towerSelecting)
                {
                    towerSelecting = false;
                    if(iconCancel != null)
                        iconCancel.hidden = true;
                    if(iconConfirm != null)
                        iconConfirm.hidden = true;
                    canPlace = true;
                } else
                if(sellMode)
                {
                    sellButton.state = ButtonState.NORMAL;
                    upgradeButton.state = ButtonState.NORMAL;
                    sellMode = false;
                    for(int k = 0; k < towerButtons.length; k++)
                        if(towerButtons[k] != null)
                        {
                            towerButtons[k].hidden = false;
                            towerButtons[k].state = ButtonState.NORMAL;
                        }

                } else
                if(towerBuilding)
                {
                    towerBuilding = false;
                    placeFade = 0.0F;
                    placingTower = null;
                    lastHoverTower = -1;
                    hoverTowerIndex = -1;
                    placingTypeIndex = -1;
                    if(iconCancel != null)
                        iconCancel.hidden = true;
                    if(iconConfirm != null)
                        iconConfirm.hidden = true;
                    canPlace = true;
                } else
                if(towerPlacing)
                {
                    placingTypeIndex = -1;
                    activeButton = null;
                    towerPlacing = false;
                } else
                {
                    openConfigure();
                }
            }
            // A changed type with no focused tower creates a new preview at the cursor. Any
            // existing preview is built first, the template index is capped to the template count,
            // nothing happens when gold is below the base cost, and previewPlaceable records
            // whether the tile allows building.
            if(placingTypeIndex >= 0 && towerChanged)
            {
                buildPoint.x = cursorScreenX + buildOffsetX;
                buildPoint.y = cursorScreenY + buildOffsetY;
                int typeIndex = placingTypeIndex;
                if(hoverTowerIndex == -1)
                {
                    Vector vector = GameLevel.getTowerTemplates();
                    TowerType towerType = (TowerType)vector.elementAt(Math.min(typeIndex, vector.size() - 1));
                    TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                    if(view.level.playerState.y >= baseLevel.cost)
                    {
                        if(placingTower != null)
                        {
                            placingTower.setTint(255, 255, 255, 255);
                            view.level.buildTower(placingTower);
                            placingTower = null;
                        }
                        // buildParentButton is held expanding only during this step and reset
                        // further down.
                        buildParentButton.expanding = true;
                        Point screenPoint = new Point();
                        screenPoint.x = buildPoint.x;
                        screenPoint.y = buildPoint.y;
                        Point mapPoint = screenToMap(screenPoint);
                        int tileIndex;
                        if((tileIndex = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y)) >= 0)
                        {
                            Point tileOrigin = view.level.indexToScreen(tileIndex);
                            placingTower = new Tower(towerType, view.level);
                            placingTower.x = tileOrigin.x + view.level.tileWidth * 0.5F;
                            placingTower.y = tileOrigin.y + view.level.tileHeight * 0.5F;
                            placingTower.tileIndex = tileIndex;
                            placeFade = 0.0F;
                            previewPlaceable = view.level.canBuildAt(placingTower.tileIndex);
                        }
                    }
                }
                towerChanged = false;
            }
            // In sell mode, the nearest built tower to the cursor becomes the focus. A press that
            // hit a button, or one with no tower in reach, leaves sell mode and shows the tower
            // buttons again.
            if(sellMode)
            {
                touchOffset.x = cursorScreenX + buildOffsetX;
                touchOffset.y = cursorScreenY + buildOffsetY;
                dragAccumulated = 0.0F;
                Point mapPoint = screenToMap(touchOffset);
                hoverTowerIndex = nearestTileIndex(mapPoint.x, mapPoint.y);
                if(hitButton != null || !view.level.isTowerBuilt(hoverTowerIndex))
                {
                    hoverTowerIndex = -1;
                    sellMode = false;
                    for(int l = 0; l < towerButtons.length; l++)
                        if(towerButtons[l] != null)
                            towerButtons[l].hidden = false;

                }
                lastDragPoint.x = touchOffset.x;
                lastDragPoint.y = touchOffset.y;
            } else
            if(hitButton != sellButton && hitButton != upgradeButton)
            {
                // Outside sell mode, any press other than on sell or upgrade closes the tower
                // menu.
                modifyButton.expanding = true;
                hoverTowerIndex = -1;
            }
            hitButton = null;
            // An unbuildable preview is dropped once building ends, so render does not commit it.
            if(placingTower != null && !towerBuilding && !previewPlaceable)
            {
                placeFade = 0.0F;
                placingTower = null;
                lastHoverTower = -1;
                hoverTowerIndex = -1;
            }
            buildParentButton.expanding = false;
            // Clearing placingTypeIndex outside building mode is what makes render fade a
            // remaining preview out and build it.
            if(!towerBuilding)
                placingTypeIndex = -1;
            touchOffset.x = cursorScreenX + buildOffsetX;
            touchOffset.y = cursorScreenY + buildOffsetY;
            Point mapPoint = screenToMap(touchOffset);
            // The menu stays open only in sell mode when the nearest tower is still the focused
            // one; it is then placed at the tile centre in view fractions and its prices are
            // refreshed. For a tile centre at map (240, 400) with cameraOffset (−100, −50), the
            // screen point is (140, 350), and the button moves to (0.389, 0.547) on a 360x640
            // view.
            if(!sellMode)
            {
                modifyButton.expanding = true;
                hoverTowerIndex = -1;
                return;
            }
            int tileIndex = nearestTileIndex(mapPoint.x, mapPoint.y);
            if(hoverTowerIndex == tileIndex && view.level.isTowerBuilt(tileIndex))
            {
                Point2 tileCoords = view.level.getTileCoords(tileIndex);
                Point tileCenter = view.level.tileToScreen(tileCoords.x, tileCoords.y);
                tileCenter.x += view.level.tileWidth * 0.5F;
                tileCenter.y += view.level.tileHeight * 0.5F;
                Point screenCenter = mapToScreen(tileCenter.x, tileCenter.y);
                modifyButton.x = screenCenter.x / (float)view.getWidth();
                modifyButton.y = screenCenter.y / (float)view.getHeight();
                modifyButton.expanding = false;
                updateTowerInfo(tileIndex);
                return;
            }
            modifyButton.expanding = true;
            hoverTowerIndex = -1;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Restarts the level's timers and resumes play; used for the first press after the level
     * appears.
     */
    private void refreshMapState()
    {
        view.level.resetTimers();
        view.level.resumeGame();
    }

    /**
     * Moves the pending preview to the centre of the tile under a screen point and rechecks
     * whether that tile is buildable. It does nothing with no type chosen, no preview, or a point
     * off the map.
     */
    private void snapPreviewTo(Point2 screenPoint)
    {
        int tileIndex = 0;
        if(placingTypeIndex >= 0)
        {
            touchOffset.x = screenPoint.x;
            touchOffset.y = screenPoint.y;
            Point mapPoint = screenToMap(touchOffset);
            if((tileIndex = view.level.pixelToTile((int)mapPoint.x, (int)mapPoint.y)) < 0)
                return;
            if(placingTower == null)
                return;
            Point tileOrigin = view.level.indexToScreen(tileIndex);
            placingTower.x = tileOrigin.x + view.level.tileWidth * 0.5F;
            placingTower.y = tileOrigin.y + view.level.tileHeight * 0.5F;
            placingTower.tileIndex = tileIndex;
            previewPlaceable = view.level.canBuildAt(placingTower.tileIndex);
        }
    }

    /**
     * A corner release has no effect on this form.
     */
    public final void onCornerReleased(Point2 touch)
    {
    }

    /**
     * Presses the first visible, enabled button whose name matches ignoring case, running its
     * selector and flipping its toggle image when it has one; with no match it does nothing.
     */
    private void triggerButton(String name, Point2 touch)
    {
        for(int i = 0; i < super.buttons.size(); i++)
        {
            Button button;
            if((button = (Button)super.buttons.elementAt(i)).name.equalsIgnoreCase(name) && !button.hidden && !button.disabled)
            {
                activeButton = button;
                hitButton = button;
                if(button.pressSelector != null)
                {
                    onButtonPressed(button, touch);
                    if(button.hasToggleImage)
                        button.toggled = !button.toggled;
                }
                button.state = ButtonState.PRESSED;
                return;
            }
        }
    }

    /**
     * Fills the upgrade button with the next level's cost, or "-" at the last level, and the sell
     * button with the level's sell value for the tile. A tower at index 2 of three levels shows
     * "-". The tile must hold a tower.
     */
    private void updateTowerInfo(int tileIndex)
    {
        Tower tower = view.level.getTowerAt(tileIndex);
        TowerType towerType = tower.towerClass;
        TechLevel nextLevel = null;
        if(tower.techLevelIndex + 1 < towerType.levels.size())
            nextLevel = (TechLevel)towerType.levels.elementAt(tower.techLevelIndex + 1);
        if(nextLevel != null)
            upgradeButton.setLabel((new StringBuffer()).append("$").append(nextLevel.cost).toString());
        else
            upgradeButton.setLabel("-");
        int sellValue = view.level.getSellValue(tileIndex);
        sellButton.setLabel((new StringBuffer()).append("$").append(sellValue).toString());
    }

    /**
     * Keeps the offset between 0 and the negated overflow of the map past the view, so an
     * 800-pixel-wide map in a 360-pixel view allows x from −440 to 0. Because the max is applied
     * last, a map smaller than the view ends with a positive offset.
     */
    private void clampCamera()
    {
        cameraOffset.x = Math.min(cameraOffset.x, 0.0F);
        cameraOffset.x = Math.max(cameraOffset.x, -1F * (view.level.mapPixelWidth - renderContext.viewWidth));
        cameraOffset.y = Math.min(cameraOffset.y, 0.0F);
        cameraOffset.y = Math.max(cameraOffset.y, -1F * (view.level.mapPixelHeight - renderContext.viewHeight));
    }

    /**
     * Per-frame state step after the panel's own update. It rewrites counter labels when their
     * values change, advances the achievement message queue, enables tower buttons by gold,
     * enables upgrade for the focused tower and runs the game-over countdown. The local i records
     * the stage reached for the error message.
     */
    public final void update(float f)
    {
        int i = 0;
        try
        {
            super.update(f);
            i = 1;
            // Each counter label is rebuilt, moved and coloured only when its source value differs
            // from the one last shown.
            if(lastGold != view.level.playerState.y)
            {
                goldLabel.text = (new StringBuffer()).append("").append(view.level.playerState.y).toString();
                goldLabel.x = 0.12F;
                goldLabel.y = 0.019F;
                goldLabel.red = 255;
                goldLabel.green = 255;
                goldLabel.blue = 255;
                lastGold = view.level.playerState.y;
            }
            if(lastLives != view.level.playerState.z)
            {
                livesLabel.text = (new StringBuffer()).append("").append(view.level.playerState.z).toString();
                livesLabel.x = 0.805F;
                livesLabel.y = 0.019F;
                livesLabel.red = 255;
                livesLabel.green = 255;
                livesLabel.blue = 255;
                lastLives = view.level.playerState.z;
            }
            if(lastWave != view.level.playerState.x)
            {
                waveLabel.text = (new StringBuffer()).append("").append(view.level.playerState.x).toString();
                waveLabel.x = 0.375F;
                waveLabel.y = 0.019F;
                waveLabel.red = 255;
                waveLabel.green = 255;
                waveLabel.blue = 255;
                lastWave = view.level.playerState.x;
            }
            // The reference comparison reapplies the text whenever setBanner stores a different
            // String object, even one with equal content.
            if(labelText != null && shownLabelText != labelText)
            {
                messageLabel.text = labelText;
                messageLabel.x = 0.25F;
                messageLabel.y = 0.1F;
                messageLabel.red = 255;
                messageLabel.green = 255;
                messageLabel.blue = 255;
                shownLabelText = labelText;
            }
            i = 2;
            // The message queue advances while the level is not paused, or after game over. When
            // the timer runs out with a message shown, that message is removed and the box starts
            // closing. Once the achievement button has faded to near-zero alpha, the next message
            // is shown for 5 seconds.
            if(messages.size() > 0 && (view.level.gameState != Phase.PAUSED || gameOver))
            {
                messageTimer -= f;
                if(messageTimer <= 0.001F)
                {
                    if(!achievementParent.expanding)
                    {
                        messages.removeElementAt(0);
                        achievementParent.expanding = true;
                        achievementLine2 = null;
                        achievementLine1 = null;
                        achievementParent.hidden = true;
                    } else
                    if(messages.size() > 0)
                    {
                        if(MathUtil.isNearZero(achievementButton.alpha))
                        {
                            messageTimer = 5F;
                            String s = (String)messages.elementAt(0);
                            // long messages are split over two lines at a space or hyphen near the middle
                            if(achievementBox != null && labelFont.stringWidth(s) > 344)
                            {
                                int j;
                                // The split looks for a space at or after the middle first, then
                                // before it, then for hyphens the same way, and drops the split
                                // character; a 30-character string is searched from index 15. With
                                // no split point, the whole text goes on the button label. Split
                                // lines are drawn by render and leave achievementParent hidden.
                                if((j = s.indexOf(' ', s.length() >> 1)) > 0)
                                {
                                    achievementLine1 = new String(s.substring(0, j));
                                    achievementLine2 = new String(s.substring(j + 1));
                                } else
                                {
                                    int k;
                                    if((k = s.lastIndexOf(' ', s.length() >> 1)) > 0)
                                    {
                                        achievementLine1 = new String(s.substring(0, k));
                                        achievementLine2 = new String(s.substring(k + 1));
                                    } else
                                    {
                                        int l;
                                        if((l = s.indexOf('-', s.length() >> 1)) > 0)
                                        {
                                            achievementLine1 = new String(s.substring(0, l));
                                            achievementLine2 = new String(s.substring(l + 1));
                                        } else
                                        {
                                            int i1;
                                            if((i1 = s.lastIndexOf('-', s.length() >> 1)) > 0)
                                            {
                                                achievementLine1 = new String(s.substring(0, i1));
                                                achievementLine2 = new String(s.substring(i1 + 1));
                                            } else
                                            {
                                                achievementButton.setLabel(s);
                                                achievementButton.scaleSpeed = 0.0094F;
                                                achievementParent.hidden = false;
                                            }
                                        }
                                    }
                                }
                            } else
                            {
                                achievementButton.setLabel(s);
                                achievementButton.scaleSpeed = 0.0094F;
                                achievementParent.hidden = false;
                            }
                            achievementParent.expanding = false;
                        }
                    }
                }
            }
            i = 3;
            // Tower buttons are disabled while gold is below their base cost, which is what makes
            // selectTowerButton refuse them; buttons whose names match no tower keep their state.
            for(int i1 = 0; i1 < super.buttons.size(); i1++)
            {
                i = 4;
                Button button = (Button)super.buttons.elementAt(i1);
                i = 5;
                if(button.name == null)
                    continue;
                i = 6;
                int k1 = -1;
                if(button.name.compareTo("GatlingTower") == 0)
                    k1 = 0;
                else
                if(button.name.compareTo("GooTower") == 0)
                    k1 = 1;
                else
                if(button.name.compareTo("MissileTower") == 0)
                    k1 = 2;
                else
                if(button.name.compareTo("LightningTower") == 0)
                    k1 = 4;
                else
                if(button.name.compareTo("FlameTower") == 0)
                    k1 = 3;
                else
                if(button.name.compareTo("MortarTower") == 0)
                    k1 = 5;
                i = 7;
                if(k1 >= 0 && k1 < GameLevel.getTowerTemplates().size())
                {
                    i = 8;
                    TowerType towerType = (TowerType)GameLevel.getTowerTemplates().elementAt(k1);
                    i = 9;
                    TechLevel baseLevel = (TechLevel)towerType.levels.elementAt(0);
                    i = 10;
                    button.disabled = view.level.playerState.y < baseLevel.cost;
                    i = 11;
                }
                i = 12;
            }

            // Upgrade is enabled only when the focused tower has a further level whose cost the
            // player can pay.
            if(hoverTowerIndex != -1)
            {
                i = 13;
                Tower tower = view.level.getTowerAt(hoverTowerIndex);
                boolean canUpgrade = false;
                i = 15;
                if(tower.techLevelIndex < tower.towerClass.levels.size() - 1)
                {
                    i = 16;
                    TechLevel nextLevel = (TechLevel)tower.towerClass.levels.elementAt(tower.techLevelIndex + 1);
                    i = 17;
                    if(view.level.playerState.y >= nextLevel.cost)
                        canUpgrade = true;
                    i = 18;
                }
                i = 19;
                upgradeButton.disabled = !canUpgrade;
                i = 20;
            }
            i = 21;
            // Game-over countdown: holdTimer falls from 4, and transitionZoom falls from 3 to 1 at
            // 3 per second. Once the hold ends, no message is queued, the achievement box has
            // faded and no exit has run, the overlay scale is restored and the flags are reset.
            // The level then exits with code 4 when it is not ready to play, otherwise with code
            // 3.
            if(!gameOver)
                return;
            holdTimer -= f;
            transitionZoom -= f * 3F;
            transitionZoom = Math.max(transitionZoom, 1.0F);
            if(!(holdTimer <= 0.0F) || messages.size() != 0)
                return;
            if(!MathUtil.isNearZero(achievementButton.alpha) || bannerShown)
                return;
            activeThumbnail.scaleX = transitionCenterX;
            activeThumbnail.scaleY = transitionCenterY;
            holdTimer = 4F;
            bannerShown = true;
            gameOver = false;
            GameConfig.recenterCamera = true;
            if(!view.level.readyToPlay)
            {
                exitLevel(4);
                return;
            }
            exitLevel(3);
        }
        catch(Exception exception)
        {
            System.out.println((new StringBuffer()).append("e1: ").append(exception).append(" d=").append(i).toString());
        }
    }

    /**
     * Screen rectangle that spawn arrows are clamped into, together with the three bounds below.
     */
    private static int minCameraX = 20;

    private static int minCameraY = 35;

    private static int maxCameraX = 336;

    private static int maxCameraY = 620;

    private OffsetRenderer renderContext;

    /**
     * Name of the tower button that selectTowerButton presses; empty means none, which makes that
     * method return false.
     */
    private String selectedTowerName = "";

    private int towerTypeIndex;

    /**
     * Transient mode set by a map tap during placement; the same tap's confirm normally turns it
     * into towerBuilding.
     */
    private boolean towerSelecting;

    private boolean towerChanged;

    /**
     * True while the sell and upgrade menu belongs to a focused tower and the tower buttons are
     * hidden.
     */
    private boolean sellMode;

    /**
     * True while placingTower is shown at the cursor, waiting for confirm or cancel.
     */
    private boolean towerBuilding;

    /**
     * True after a tower button is pressed and before a map tile is tapped.
     */
    private boolean towerPlacing;

    private Button iconCancel;

    private Button iconConfirm;

    /**
     * Indexed by tower template index, so slot 3 holds the FlameTower button and slot 4 the
     * LightningTower button.
     */
    private Button towerButtons[] = new Button[6];

    private Button fastForwardButton;

    Button tutorialParent;

    private Button buildParentButton;

    private Button modifyButton;

    private Button sellButton;

    private Button upgradeButton;

    Button playbackButton;

    private Button achievementParent;

    private Button achievementButton;

    private Button configureButton;

    private Image cursorX;

    /**
     * Screen position of the cursor tile's top-left corner; adding buildOffsetX and buildOffsetY
     * (24) gives the point sampled for the tile under the cursor.
     */
    private int cursorScreenX = 96;

    private int cursorScreenY = 96;

    /**
     * Proportional, bold, medium system font used for the two-line achievement text and for its
     * 344-pixel width test.
     */
    private static Font labelFont = Font.getFont(64, 1, 0);

    private Image achievementBox;

    /**
     * Non-null while a split achievement message is shown, in which case render draws the box
     * instead of the button.
     */
    private String achievementLine1;

    private String achievementLine2;

    private Thumbnail victoryText;

    private Thumbnail defeatText;

    private Thumbnail activeThumbnail;

    private float dragAccumulated;

    boolean gameOver;

    private boolean bannerShown;

    /**
     * Multiplier on the outcome overlay's scale, running from 3 down to 1.
     */
    private float transitionZoom;

    /**
     * Overlay base scale saved by showGameOver and restored by update when the sequence ends.
     */
    private float transitionCenterX;

    private float transitionCenterY;

    /**
     * Seconds left before the game-over exit may run.
     */
    private float holdTimer;

    private TextLabel goldLabel;

    private TextLabel livesLabel;

    private TextLabel waveLabel;

    private TextLabel messageLabel;

    private int lastGold;

    private int lastLives;

    private int lastWave;

    private String shownLabelText;

    /**
     * Current banner fade value in seconds; render draws the banner while it stays above about
     * 0.0004.
     */
    private float messageFade;

    /**
     * Target the fade climbs to, half the requested duration; render sets it to 0 once it is
     * reached.
     */
    private float messageFadeLimit;

    /**
     * Fade saved by a pinned setBanner call and restored by a null call.
     */
    private float messageFadeBase;

    private float messageTimer;

    private String labelText;

    /**
     * Text saved by a pinned setBanner call and restored by a null call.
     */
    private String pendingLabelText;

    /**
     * Added to map positions to get screen positions; clampCamera and centerCamera keep it within
     * the map bounds.
     */
    Point cameraOffset;

    private Point cameraTarget;

    private Vector messages;

    public boolean firstFrame;

    /**
     * Tower preview at the cursor. render builds it when it fades out with no type pending, and
     * onCornerPressed builds it when a new preview replaces it.
     */
    private Tower placingTower;

    private Tower previewTower;

    /**
     * Fade between 0 and 1 shared by the placement and menu previews, moving at 5 per second.
     */
    private float placeFade;

    private int selectedTowerType;

    private Point2 lastTouchPoint = new Point2();

    private Point lastDragPoint;

    private Image arrowRight;

    private Image arrowDownLeft;

    private Image arrowLeft;

    private Image arrowUpLeft;

    private Image arrowUpRight;

    private boolean arrowToggle;

    private boolean previewPlaceable;

    /**
     * Type index of the pending preview, or −1 when none is chosen.
     */
    private int placingTypeIndex;

    /**
     * Tile index of the tower the menu belongs to, or −1.
     */
    private int hoverTowerIndex;

    private int lastHoverTower;

    private Vector2 arrowVector;

    /**
     * Pixel offset from the cursor's screen position to the point sampled for the tile.
     */
    private int buildOffsetX = 24;

    private int buildOffsetY = 24;

    private Point2 touchPoint;

    private Point touchOffset;

    private Point2 buildPoint;

    private boolean transitionActive;

    private long transitionStartMillis;

    private long blinkTimeMillis;

    private float scrollSpeed;

    /**
     * Whether selection may proceed; render recomputes it each frame while selecting.
     */
    private boolean canPlace = true;

    /**
     * 0 with no exit transition, 2 right after openConfigure, and 1 once render has drawn a frame
     * and the 370 ms timer is counting.
     */
    private int transitionPhase;

    private BitmapFont numberFont;

    /**
     * Milliseconds of frame time added up in render, used for the blink phases.
     */
    private int elapsedMillis;

    /**
     * Held by onPointerDragged while it changes the camera offset and cursor screen position.
     */
    public static Object lock = new Object();

    /**
     * Tile the cursor sits on; moveCursor and the tap handling keep it inside the build bounds,
     * and syncState saves it.
     */
    Point2 cursorTile;

    boolean startLoading;
}
