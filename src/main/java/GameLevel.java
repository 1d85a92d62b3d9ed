/*
 * Runs one tower-defence map: a row-major tile grid in which towers and blocked cells occupy
 * slots, paths that join spawn tiles to goal tiles, waves of spawn entries, and the live enemies,
 * towers and projectiles. parseMapFile reads the grid geometry, paths and waves from an XML map
 * resource. resetLevel then rebuilds the player counters, the entity vectors and the path grid
 * through initGrid, so the map must be parsed first. Each update call runs the pre-wave countdown,
 * spawns enemies from SpawnGroups parallel to the current wave's items, ticks and removes
 * entities, and pays wave rewards; render draws the map, the sorted entity lists, projectiles and
 * overlays. Placing or removing a tower reruns path finding for the walking enemies, and syncState
 * moves the same ordered field sequence through a RecordSerializer for both saving and restoring.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {

	/**
	 * Tileset file name relative to /Maps/, taken from the root "image" attribute; parseMapFile
	 * loads it into mapImage.
	 */
	private String tilesetImage = "";

	/**
	 * SpawnPath objects in map-file order; a wave entry's index field points into this vector.
	 */
	Vector paths = new Vector();
	/**
	 * One Scaler per wave in file order; its items are the wave's ItemLayout spawn entries and its
	 * count is the resource reward for clearing it.
	 */
	Vector waves = new Vector();
	/**
	 * Integer tile indices from the BlockedTiles section; initGrid puts a placeholder entity on
	 * each one.
	 */
	private Vector blockedTiles = new Vector();
	/**
	 * Only overlays whose renderOrder is "last" and whose image loaded end up here.
	 */
	private Vector overlays = new Vector();
	
	/**
	 * One slot per tile at index x + y * tilesAcross. Null means free, an entity with status 0 is
	 * a tower, and any other non-null slot just blocks the cell.
	 */
	Entity tiles[] = null;
	
	
	private float[] tileWeights = null;
	
	/**
	 * Parallel to the current wave's items: group i drives item i, and an enemy's lastNode holds
	 * the index of the group that spawned it.
	 */
	private Vector spawnGroups = null;
	
	GameHudForm view = null;
	private PathFinder pathGrid = null;
	private Image mapImage = null;
		
	private Vector projectiles;
	
	Vector enemies;
	private Vector towers;

	/**
	 * Shared across levels and filled once by loadResources. Saved games store towers and
	 * projectiles by their index in these vectors, so the load order must not change.
	 */
	private static Vector towerTemplates = null;
	private static Vector projectileTemplates = null;
	
	String mapName = null;
	String secondaryName = null;
	
	Phase gameState;
	
	/**
	 * x is the gold score changed through addGold, y is spendable resources (tower costs, refunds,
	 * wave rewards), and z is health.
	 */
	IntTriple playerState = null;
	public int gameSpeed;
	
	/**
	 * Tile sizes and offsets are in screen pixels after scaling by GameConfig.uiScale; the offsets
	 * are also shifted so the first visible tile sits at the origin.
	 */
	int tileWidth = -1;
	int tileHeight = -1;
	private int tilesAcross = -1;
	private int tilesDown = -1;
	int offsetX = -1;
	int offsetY = -1;
	
	boolean paused;
	private boolean waveTimerPaused;
	private boolean countdownFinished;
	
	/**
	 * Seconds left in the countdown before the first wave; resetLevel starts it at 10.
	 */
	private float waveTimer;
	/**
	 * Seconds left of the full-screen red flash that killEnemy starts.
	 */
	private float damageFlash;
	/**
	 * Index into waves of the wave being played, -1 during the countdown. In endless mode it is
	 * wrapped back into the endless range, unlike waveNumber.
	 */
	private int currentWaveIndex;
	/**
	 * Zero-based count of waves started, which keeps growing in endless mode; checkUnlocks tests
	 * it, and the banner shows it plus one.
	 */
	private int waveNumber;
	/**
	 * Wave whose entries render shows: the next wave once the current one has fully spawned and
	 * died.
	 */
	int displayedWave;
	
	/**
	 * Enemies of the current wave not yet spawned; liveSpawns counts spawned enemies not yet
	 * released or killed.
	 */
	private int pendingSpawns;
	private int liveSpawns;
	
	
	/**
	 * Set when the last wave of a normal game is cleared, which stops spawning and reward checks
	 * in update.
	 */
	private boolean levelWon;
	
	boolean readyToPlay;
	
	/**
	 * Consumed by the next update that runs, which applies the unlock jump described there.
	 */
	public boolean loadRequested;
	
	/**
	 * Counts running updates after the first wave starts; saved as eight raw bytes.
	 */
	private long tickCount;
	
	/**
	 * Both stay -1 unless the map's root tag supplies them; resetLevel copies them into
	 * playerState.
	 */
	private int startingHealth = -1;
	private int startingResources = -1;
	
	static BitmapFont font = null;

	
	/**
	 * The difficulty values also index Scaler.scaleValues in the DifficultyModifiers parsing and
	 * in the spawn health formula.
	 */
	private final static int DIFFICULTY_EASY = 0;
	private final static int DIFFICULTY_MEDIUM = 1;
	private final static int DIFFICULTY_HARD = 2;
	
	private final static int GAME_MODE_NORMAL = 0;
	private final static int GAME_MODE_ENDLESS = 2;
	
	int difficulty;
	int gameMode;
	
	int minBuildTileX = -1;
	int minBuildTileY = -1;
	int maxBuildTileX = -1;
	int maxBuildTileY = -1;
	private int minVisibleTileX = -1;
	private int minVisibleTileY = -1;
	
	
	/**
	 * After parsing these are zero-based wave indices clamped into the waves vector, and wave
	 * numbers past the end wrap back into this range.
	 */
	private int endlessWaveStart = -1;
	private int endlessWaveEnd = -1;
	private float endlessHealthModifier;
	
	int mapPixelWidth = -1;
	int mapPixelHeight = -1;
	
	/**
	 * True only inside resetLevel, where releaseEnemy and killEnemy leave the spawn counters
	 * alone.
	 */
	private boolean resetting = false;
	
	
	private MainMenuScreen2 host;
	
	/**
	 * Used only to pick a fallback spawn position when a wave entry names no valid path.
	 */
	public static Random random = new Random( System.currentTimeMillis() );
	
	/**
	 * When set, the next update call only clears it and returns.
	 */
	boolean skipFrame = false;
	
	boolean inputLocked = false;
	
	/**
	 * Record store name under which the running game is saved.
	 */
	final static String STATE_KEY = "FieldrunnersStateV3";
	
	/**
	 * From the map's showStreamIndicatorArrows attribute; anything but "yes" turns it off.
	 */
	boolean streamIndicators = false;
	
	/**
	 * The projectile, enemy, tower, render-list and spawn-group vectors stay null here; resetLevel
	 * creates them, so it must run before update, render or syncState.
	 */
	public GameLevel( MainMenuScreen2 host, GameMidlet midlet ) {
		this.host = host;
		
		waves = new Vector();
		paths = new Vector();
		overlays = new Vector();
		blockedTiles = new Vector();
		
		tiles = null;
		tileWeights = null;
		spawnGroups = null;
		view = null;
		pathGrid = null;
		mapName = null;
		secondaryName = null;
		playerState = null;
		difficulty = DIFFICULTY_MEDIUM;
		gameMode = GAME_MODE_NORMAL;
	
		gameSpeed = 1;
		mapImage = null;
		
		minBuildTileX = 0;
		minBuildTileY = 0;
		
		maxBuildTileX = 0;
		maxBuildTileY = 0;
		
		minVisibleTileX = 0;
		minVisibleTileY = 0;
		
		endlessWaveStart = 0;
		endlessWaveEnd = 0;
		endlessHealthModifier = 1.0f;
		
		displayedWave = -1;
		
		mapPixelWidth = 0;
		mapPixelHeight = 0;
		
		resetting = false;
		paused = false;
		this.readyToPlay = false;

		streamIndicators = true;
	}
	
	public final static boolean checkLevelSaved(LevelKind levelType, String levelID)
	{
		return SaveData.hasLevel(levelType, levelID);
	}
	
	/**
	 * Returns text 68 for type 1 or text 69 for type 2, but only on the first call for a given
	 * map, when SaveData has no record yet and one is written; later calls return null, so each
	 * message is shown once. Other types write the record and return null.
	 */
	private static String getLevelMessage(int levelType, String defName)
	{
		String result = null;
		
		if(levelType == 1)
			result = GameMidlet.texts[68];
		else if(levelType == 2)
			result = GameMidlet.texts[69];
		
		if(SaveData.hasRecord(levelType, defName) == false)
		{
		    SaveData.writeRecord( levelType, defName);
			
		}
		else
			result = null;	    
	    
		return result;
	}
	
	/**
	 * Fills the enemy's waypoints from its current tile to the goal tiles of the path its spawn
	 * entry uses, found through wave item enemy.lastNode. When currentWaveIndex is out of range no
	 * search runs and the existing waypoints stay. waypointIndex starts at the last element
	 * findPath stored, or 0 for an empty list.
	 */
	private final synchronized void addEnemy( PathWalker enemy ) {
		final Point2 cell = getTileCoords( enemy.tileIndex );
		if( currentWaveIndex >= 0 && currentWaveIndex < waves.size() ) {
			Scaler wave = (Scaler)waves.elementAt( currentWaveIndex );
			ItemLayout item = (ItemLayout)wave.items.elementAt( enemy.lastNode );
			Vector goals = ((SpawnPath)paths.elementAt( item.index )).goalTiles;
			pathGrid.findPath( cell.x, cell.y, tiles, enemy.waypoints, this, enemy.enemyType.type == ToggleState.OFF, goals );
		}
		
		enemy.waypointIndex = enemy.waypoints.size() - 1;
		if( enemy.waypointIndex < 0 )
			enemy.waypointIndex = 0;
		
		// Enemies of type ToggleState.OFF, which also pass true to findPath above, go into
		// renderLast and are drawn after the others.
		if( enemy.enemyType.type != ToggleState.OFF )
			renderFirst.addElement( enemy );
		else
			renderLast.addElement( enemy );
		
		enemies.addElement( enemy );
		
	}
	
	public final void addProjectile(Projectile projectile)
	{
		projectiles.addElement(projectile);
	}
	
	private Vector renderFirst;
	private Vector renderLast;

    
    /**
     * Scales the amount by difficulty before adding it: easy halves it and hard multiplies it by
     * 1.5, so 1000 on hard adds 1500. Negative amounts scale as well, and the cast truncates
     * toward zero, so 3 on easy adds 1. The total is clamped at 0 and never goes negative.
     */
    public final void addGold(int amount)
    {
    	float scale = 1.0f;
    	
    	if(difficulty == DIFFICULTY_EASY)
    		scale = 0.5f;
    	else if(difficulty == DIFFICULTY_MEDIUM)
    		scale = 1.0f;
    	else if(difficulty == DIFFICULTY_HARD)
    		scale = 1.5f;
    	
    	amount = (int) (amount * scale);
    	
    	if(playerState.x + amount < 0)
    		playerState.x = 0;
    	else
    		playerState.x = (playerState.x + amount);
    }
	
	/**
	 * Puts the tower on a free tile without charging for it, so syncState can reuse it on restore.
	 * Status 0 marks the slot as a tower for isTowerBuilt and the removal loops, and updatePathing
	 * immediately reroutes the enemies around the new obstacle.
	 */
	private synchronized void placeTower( Tower tower ) {
		if( tiles[tower.tileIndex] == null ) {
			renderFirst.addElement( tower );
			tiles[tower.tileIndex] = tower;
			tiles[tower.tileIndex].status = 0;
			updatePathing();
			towers.addElement( tower );
		}
	}
	
	/**
	 * In normal mode this does nothing after the last wave, while endless mode always continues.
	 * checkUnlocks sees the new zero-based waveNumber before that wave's entries are loaded.
	 */
	private final void advanceWave()
	{
		if( gameMode == GAME_MODE_ENDLESS || currentWaveIndex + 1 < waves.size() )
		{
			System.gc();
			
			waveNumber++;
			
			checkUnlocks( waveNumber );
			
			if(countdownFinished)
				countdownFinished = false;
			
			loadWaveEnemies(waveNumber, false);
			gameState = Phase.RUNNING;
	
			view.playbackButton.toggled = false;
		}
	}
	
	/**
	 * waveNum is the zero-based wave number. With 10 waves and an endless range of 5..9 (span 5),
	 * waveNum 12 loads wave 7 with waveLoop 1, and the previous wave 11 maps to 6. Each spawn
	 * group keeps its Enemy definition when the previous wave had the same enemy name at the same
	 * position; otherwise it loads a new one. bClearAll forces every group to reload.
	 */
	private final void loadWaveEnemies( int waveNum, boolean bClearAll )
	{
		// check if need to load new files
		
		if( waveNum < waves.size() || gameMode == GAME_MODE_ENDLESS )
		{
			Scaler waveLast = null;
			ItemLayout itemLast = null;
			
			int waveIndex = waveNum - 1;
			int waveLoop = 0;
			
			if( waveIndex >= 0 )
			{
				while( waveIndex >= waves.size() )
				{
					waveIndex -= endlessWaveEnd - endlessWaveStart + 1;
				}
				
				waveLast = (Scaler)waves.elementAt( waveIndex );
			}
			
			currentWaveIndex = waveNum;
			
			if( currentWaveIndex >= waves.size() )
			{
				while( currentWaveIndex > endlessWaveEnd )
				{
					waveLoop++;
					currentWaveIndex -= endlessWaveEnd - endlessWaveStart + 1;
				}
			}
			
			Scaler wave = (Scaler)waves.elementAt( currentWaveIndex );
            int size = wave.items.size();
            
			SpawnGroup group; 
			// Extra health grows by one full endless span per loop. With waveLoop 1, span 5 and a
			// modifier of 0.5, healthScale is 2.5, so an entry scale of 1 gives a group health of
			// 3.5.
			float healthScale = waveLoop * ( endlessWaveEnd - endlessWaveStart + 1 ) * endlessHealthModifier;
			
			pendingSpawns = 0;
			
			for( int i = 0; i < size; ++i )
			{
				ItemLayout entry = (ItemLayout)wave.items.elementAt( i );
				itemLast = null;
				if( waveLast != null && i < waveLast.items.size() )
					itemLast = (ItemLayout)waveLast.items.elementAt( i );
				
				if( i < spawnGroups.size() )
				{
					group = (SpawnGroup)spawnGroups.elementAt( i );
				}
				else
				{
					group = new SpawnGroup();
					spawnGroups.addElement( group );
				}

				// Reload when forced, when there is no previous wave or entry at this position, or
				// when the enemy name differs from the previous wave's entry.
				if( bClearAll || waveLast == null || itemLast == null || ( waveLast != null && itemLast != null && itemLast.name.compareTo( entry.name ) != 0 ) ) 
				{
					// The old definition's entries vector is cleared and dropped before the
					// replacement is loaded.
					if( group.enemy != null ) {
						Enemy enemy;
						if( (enemy = group.enemy ).entries != null ) {
							GameMidlet.clearVector( enemy.entries );
							enemy.entries = null;
							System.gc();
						}
						group.enemy = null;
					}

					String enemyPath = null;
					if( entry.name != null && ( enemyPath = "/Enemies/" + entry.name + ".enemy" ) != null ) {
						group.enemy = new Enemy( enemyPath );
					}
				}
				// spawnTimer and elapsed start at minus the delay, so the group's first spawn
				// happens once the timer climbs back to 0.
				group.remaining = entry.kind;
				group.spawnTimer = -entry.offsetX;
				group.elapsed = -entry.offsetX;
				group.health = entry.scale + entry.scale * healthScale;
				pendingSpawns += entry.kind;
			}
			
			// Groups left over from a longer previous wave are removed so spawnGroups matches the
			// new wave's items one to one.
			while( spawnGroups.size() > wave.items.size() )
				spawnGroups.removeElementAt( spawnGroups.size() - 1 );
			
			showWaveBanner();
		}
	}
	
	/**
	 * Charges the cost of the tower's first tech level to resources (playerState.y) after placing
	 * it. Nothing is charged when the tile is occupied, and no balance check is made here.
	 */
	public synchronized final void buildTower( Tower tower ) {
		if( tiles[tower.tileIndex] == null ) {
			placeTower( tower );
			int cost = ((TechLevel)tower.towerClass.levels.elementAt( 0 )).cost;
			playerState.y -= cost;
		}
	}
	
	/**
	 * The wave numbers are zero-based, so 49 is the fiftieth wave. Reaching it on map 0 or 1
	 * unlocks the next map name and queues text 70 if that map was not unlocked before. Reaching
	 * 74 marks the current map as a completed main level once, refreshes the HUD buttons and
	 * queues text 67.
	 */
	private void checkUnlocks( int wave ){
		for(int i = 0; i < 2; i++)
		{
			String name = getMapName( i );
			if( mapName != null && mapName.compareTo( name ) == 0 && wave == 49 )
			{
				String mapID = getMapName(i + 1);
				String levelLoadMessage = null;
				
				if(!SaveData.isUnlocked(mapID))
				{
					SaveData.addMap(mapID);
					levelLoadMessage = GameMidlet.texts[70];
				}
				if(levelLoadMessage != null)
					view.queueMessage(levelLoadMessage);
			}
		}
		
		if( wave == 74 )
		{
			LevelKind levelType = LevelKind.MAIN;
			
			String levelID = mapName;
			String levelLoadMessage = null;
			if(!SaveData.hasLevel(levelType, levelID))
			{	
		    	
		    	SaveData.markLevel(levelType, levelID);
		    	
		    	if(levelType == LevelKind.MAIN)
		    		levelLoadMessage = GameMidlet.texts[67];
		    }
			
			if(levelLoadMessage != null)
			{
				view.refreshButtons();
				view.queueMessage(levelLoadMessage);
			}
		}
	}
	
	public static void clearSavedState() {
		RecordSerializer.deleteStore( STATE_KEY );
	}
	
	public static boolean hasSavedState() {
		return RecordSerializer.storeExists( STATE_KEY );
	}
	
	/**
	 * autoSave runs while the state is PAUSED because it refuses to write once the state is
	 * STOPPED; STOPPED then makes render return at once. Commands 1 and 4 delete the save they
	 * just wrote before showing their screens, commands 2 and 3 keep it, and any other value only
	 * tears the level down. Exceptions from the screen changes are printed, and view is cleared
	 * afterwards in every case.
	 */
	public final void exitLevel( int exitNext ) {
		gameState = Phase.PAUSED;
	
		autoSave();
		gameState = Phase.STOPPED;
	
		tiles = null;
		tileWeights = null;
		spawnGroups = null;
		pathGrid = null;
		mapName = null;
		secondaryName = null;
		playerState = null;
		
		TowerType.circleImage = null;
		TowerType.circleIndex = -1;
		pathGrid = null;
		waves.removeAllElements();
		enemies.removeAllElements();
		overlays.removeAllElements();
	
		System.gc();
		
		int command = -1;
		try {
			command = exitNext;
			GameHudForm levelScreen = view;

			// GameConfig.trialMode is set before the switch, whatever the command.
			GameConfig.trialMode = true;
			
			switch( command )
			{
				case 1:
					RecordSerializer.deleteStore( STATE_KEY );
					ConfirmDemoScreen confirmDemoScreen = (ConfirmDemoScreen)levelScreen.listener.showScreen( ScreenManager2.confirmDemoId );
					confirmDemoScreen.showOnLoad = true;
					confirmDemoScreen.open();
						
					break;
				case 2:
					levelScreen.listener.showScreen( ScreenManager2.confirmQuitGameId );
								
					break;
				case 3:
					levelScreen.listener.showScreen( ScreenManager2.newHighScoreId );
					break;
				case 4:
					RecordSerializer.deleteStore( STATE_KEY );
					ScoresScreen scoreScreen = (ScoresScreen)levelScreen.listener.showScreen( ScreenManager2.scoresId );
					scoreScreen.open();
					break;
			}
			
		}
		catch( Exception th )
		{
			th.printStackTrace();
		}
	
		view = null;
	}
	
	/**
	 * Valid indices are 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public static String getMapName( int mapIndex ) {
		String result = "";
		
		String[] mapNames = { "grasslands", "crossroads", "drylands" };
		result = mapNames[mapIndex];
		
		return result;
	}
	
	/**
	 * Returns -1 for a name that matches no entry of getMapName.
	 */
	public final static int indexOfMap( String name ) {
		if( name.compareTo( getMapName( 0 ) ) == 0 )
			return 0;
		else if( name.compareTo( getMapName( 1 ) ) == 0 )
			return 1;
		else if( name.compareTo( getMapName( 2 ) ) == 0 )
			return 2;
		
		return -1;
	}
	
	public final static Vector getTowerTemplates(){
		if( towerTemplates == null )
			towerTemplates = new Vector();
		
		return towerTemplates;
	}
	
	public final static Vector getProjectileTemplates(){
		if( projectileTemplates == null )
			projectileTemplates = new Vector();
		
		return projectileTemplates;
	}
	
	/**
	 * Builds the tile array, marking the blocked tiles, and sets up the path finder's node grid.
	 */
	private void initGrid()
	{
		if( tiles != null )
		{
			GameMidlet.clearArray( tiles );
			tiles = null;
			System.gc();
		}
	
		// Row-major grid; for each cell the whole blocked list is scanned, and a matching cell
		// gets a placeholder entity that keeps it non-null and so unbuildable.
		tiles = new Entity[ tilesAcross * tilesDown ];
		
		int w = tilesAcross;
		int h = tilesDown;
		for( int x = 0; x < w; ++x )
		{
			for( int y = 0; y < h; ++y )
			{
				int index = tileIndex( x, y );
				tiles[index] = null;
				for( int i = 0; i < blockedTiles.size(); ++i )
				{
					if( index == ((Integer)blockedTiles.elementAt( i )).intValue() )
					{
						tiles[index] = Entity.create();
	
						break;
					}
				}
	
			}
		}
		
		if( pathGrid != null )
		{
			pathGrid = null;
			System.gc();
		}
		
		pathGrid = new PathFinder();
		
		PathFinder pather = this.pathGrid;
		
		int mapWidth = tilesAcross;
		int mapHeight = tilesDown;
		pather.gridWidth = mapWidth;
		pather.gridHeight = mapHeight;
		// The path finder gets a fresh node per cell at its own toIndex position, with cleared
		// parent, steps and cost.
		pather.nodeGrid = new PathNode[pather.gridWidth * pather.gridHeight];
		for(int i = 0; i < pather.gridHeight; i++)
		{
			for(int j = 0; j < pather.gridWidth; j++)
			{
				int index = pather.toIndex(j, i);
				PathNode node = new PathNode(pather);
				pather.nodeGrid[index] = node;
				node.x = j;
				node.y = i;
				node.index = index;
				node.parent = null;
				node.steps = 0;
				node.cost = 0.0F;
				node.state = 2;
			}
	
		}
		// The open heap and the closed array are both sized to the cell count, so one search can
		// hold every node.
		pather.heap = new PriorityQueue(pather, pather.gridWidth * pather.gridHeight);
		pather.closedNodes = new PathNode[pather.gridWidth * pather.gridHeight];
		pather.closedCount = 0;
	}
	
	public final synchronized boolean isTowerBuilt( int tileIndex ) {
		return ( tiles[tileIndex] != null && tiles[tileIndex].status == 0 );
	}
	
	/**
	 * Also accepts negative indices such as the -1 from pixelToTile and returns null for them.
	 */
	public final synchronized Tower getTowerAt(int tileIndex)
	{
		if((tileIndex >= 0) && (tiles[tileIndex] != null) && (tiles[tileIndex].status == 0))
			return (Tower)tiles[tileIndex];
		else
			return null;
	}
	
	/**
	 * Checks the build rectangle, then places a temporary placeholder and runs trial searches.
	 * Steps 0 to 3 search from the right, left, upper and lower neighbours to path 0's goals; step
	 * 4 + k searches from path k's first spawn tile to its own goals. With two paths the loop runs
	 * six steps. Occupied start tiles are skipped, and the placeholder is removed before
	 * returning, so the grid ends unchanged.
	 */
	public final boolean canBuildAt( int tileIndex ) {
		boolean canBuild = ( tiles[tileIndex] == null );
		final Point2 tile = getTileCoords( tileIndex );
		if( tile.x < minBuildTileX || tile.x > maxBuildTileX || tile.y < minBuildTileY || tile.y > maxBuildTileY )
			return false;
		else if( canBuild ) {
			synchronized( this ) {
				tiles[ tileIndex ] = Entity.create();
	
				Vector pathTiles = new Vector();
	
				SpawnPath spawn = null;
				int tempX = 1, tempY = 1, tempIndex = -1;
				for( int i = 0; i < 4 + paths.size(); ++i ) {
					switch( i ) {
						case 0: {
							spawn = (SpawnPath)paths.elementAt( 0 );
							tempX = tile.x + 1;
							tempY = tile.y;
							tempIndex = tileIndex( tempX, tempY );
							break;
						}
						case 1: {
							tempX = tile.x - 1;
							tempY = tile.y;
							tempIndex = tileIndex( tempX, tempY );
							break;
						}
						case 2: {
							tempX = tile.x;
							tempY = tile.y - 1;
							tempIndex = tileIndex( tempX, tempY );
							break;
						}
						case 3: {
							tempX = tile.x;
							tempY = tile.y + 1;
							tempIndex = tileIndex( tempX, tempY );
							break;
						}
						default: {
							spawn = (SpawnPath)paths.elementAt( Math.max( i - 4, 0 ) );
							Integer spawnTile = (Integer)spawn.spawnTiles.elementAt( 0 );
							Point2 tempCell = getTileCoords( spawnTile.intValue() );
							tempX = tempCell.x;
							tempY = tempCell.y;
							tempIndex = spawnTile.intValue();
							break;
						}
					}
	
					if( tiles[tempIndex] == null ) {
						pathTiles.removeAllElements();
						canBuild = pathGrid.findPath( tempX, tempY, tiles, pathTiles, this, false, spawn.goalTiles );
						// This exception applies only to neighbours. A spawn tile without a path
						// refuses the build outright, as does a neighbour whose collected tiles
						// contain the tile of an enemy with health above 0.
						if( !canBuild && i < 4 ) {
							// no path from this neighbour: still allowed unless a living enemy stands on one of the collected tiles
							canBuild = true;
							for( int eIndex = 0; eIndex < enemies.size(); ++eIndex ) {
								PathWalker currentEnemy = (PathWalker)enemies.elementAt( eIndex );
								if( currentEnemy.health > 0 ) {
									int enemyIndex = pixelToTile( (int)currentEnemy.x, (int)currentEnemy.y );
									for( int pathStep = 0; pathStep < pathTiles.size(); ++pathStep ) {
										Point2 n = (Point2)pathTiles.elementAt( pathStep );
										int nIndex = tileIndex( n.x, n.y );
										if( nIndex == enemyIndex ) {
											canBuild = false;
											break;
										}
									}
								}
								if( !canBuild )
									break;
							}
						}
					}
	
					if( !canBuild )
						break;
				}
				tiles[ tileIndex ] = null;
			}
		}
	
		return canBuild;
	}
	
	/**
	 * Inverse of tileIndex: with 12 tiles across, index 30 gives (6, 2).
	 */
	public final Point2 getTileCoords( int tileIndex ) {
		return new Point2( tileIndex % tilesAcross, tileIndex / tilesAcross ); 
	}
	
	/**
	 * Sums the costs of every tech level up to the current one and pays 75% of that when the tower
	 * is active. Level costs of 100 and 150 at techLevelIndex 1 give 250, or 187 when active
	 * because the cast truncates 187.5. A non-tower tile is worth 0.
	 */
	public final synchronized int getSellValue( int tileIndex ) {
		int sellPrice = 0;
		if( tiles[ tileIndex ] != null && tiles[ tileIndex ].status == 0 ) {
			Tower tower = (Tower)tiles[tileIndex];
			for( int i = 0; i <= tower.techLevelIndex; ++i ) {
				sellPrice += ((TechLevel)tower.towerClass.levels.elementAt( i )).cost;
			}
			
			if( tower.active )
				sellPrice = (int)( sellPrice * 0.75f );
		}
		
		return sellPrice;
	}
	
	/**
	 * Returns the top-left screen pixel of tile (x, y), using the scaled tile size and the
	 * visible-area offsets.
	 */
	final Point tileToScreen(int x, int y)
    {
		final Point result = new Point( x * tileWidth + offsetX, y * tileHeight + offsetY );
		
		return result;
    }
	
	final Point indexToScreen( int index )
    {
		final int x = index % tilesAcross;
		final int y = index / tilesAcross;
		final Point result = new Point( x * tileWidth + offsetX, y * tileHeight + offsetY );
		
		return result;
    }
	
	/**
	 * ratingMin becomes the first of the five rating slots whose value is 0 or less, or 5 when
	 * every slot is rated. Only in that fully rated case must the gold score reach the requirement
	 * stored for slot 4. A ready level is autosaved and its rank plus one is recorded. Otherwise
	 * the selected index becomes -1 and the saved state is deleted.
	 */
	public final void prepareLevel()
	{
		readyToPlay = true;

		int ratingMin = 5;
		for(int i = 0; i < 5; i++)
		{
			int curRating = SaveData.getRating( mapName, i);
			if(curRating <= 0)
			{
				ratingMin = i;
				break;
			}
		}
	
		if(ratingMin >= 5)
		{
			int goldNeeded = Integer.parseInt(SaveData.getRequirement(mapName, 4));
			if(playerState.x < goldNeeded)
				readyToPlay = false;
		}
		
		if(readyToPlay)
		{
			autoSave();
			GameConfig.selectedIndex = (SaveData.computeRank( mapName, waveNumber, (int)playerState.x ) + 1);
			GameConfig.lastSelectedIndex = indexOfMap( mapName );
		}
		else
		{
			GameConfig.selectedIndex = -1;
			GameConfig.lastSelectedIndex = indexOfMap( mapName );
			RecordSerializer.deleteStore( STATE_KEY );
		}
	}

	/**
	 * Loads the templates only when GameMidlet.showFps is set; otherwise it opens a
	 * LoadErrorScreen. Projectiles load first because every TowerType is built with the projectile
	 * list. Each resource sets the loading label, steps the canvas and sleeps 500 ms. Returns true
	 * in both cases.
	 */
	public final boolean loadResources() {
		if( GameMidlet.showFps )
		{
			Vector projectileList = getProjectileTemplates();
			Vector towerList = getTowerTemplates();
			
			String[] projectileResources = { 
				"projectile_missile", 
				"projectile_goo", 
				"projectile_lightning", 
				"projectile_mortar", 
				"projectile_flame" 
			};
			int projectileCount = projectileResources.length;
			
			for( int projectileIndex = 0; projectileIndex < projectileCount; ++projectileIndex )
			{
				GameCanvas.currentLabel = projectileResources[ projectileIndex ];
				
				GameMidlet.gameCanvas.step();
				GameCanvas.sleep( 500 );
				String extension = ".projectile";
				String path = "/Projectiles/" + projectileResources[ projectileIndex ] + extension;
				ProjectileType template = new ProjectileType( path );
				projectileList.addElement( template );
			}
			projectileList.trimToSize();
			

			String[] towerResources = { 
				"tower_gatling", 
				"tower_goo", 
				"tower_missile", 
				"tower_flame", 
				"tower_lightning", 
				"tower_mortar" 
			};
			int towerCount = towerResources.length;
			
			for( int towerIndex = 0; towerIndex < towerCount; ++towerIndex )
			{
				String extension = ".tower";
				String path = "/Towers/" + towerResources[ towerIndex ] + extension;
				GameCanvas.currentLabel = towerResources[ towerIndex ];
				
				GameMidlet.gameCanvas.step();
				GameCanvas.sleep( 500 );
				TowerType template = new TowerType( path, projectileList );
				
				towerList.addElement( template );
			}
			towerList.trimToSize();
			
			GameCanvas.currentLabel = "font";
			GameMidlet.gameCanvas.step();
			GameCanvas.sleep( 500 );
			font = new BitmapFont( 0 );
			
			GameCanvas.currentLabel = null;
			GameConfig.loaded = true;
		}
		else
		{
			new LoadErrorScreen( this );
		}
		
		return true;
	}
	
	/**
	 * Reads /Maps/<levelName>.map. When a view exists, the host level's view gets firstFrame set,
	 * and update returns early while that flag stays set.
	 */
	public final boolean loadMap( String levelName, UiPanel levelScreen ) {
		String mapPath = "/Maps/" + levelName + ".map";
		
		parseMapFile( mapPath, levelScreen );
		
		if( view != null )
		{
			this.host.level.view.firstFrame = true;
		}
		
		return true;
	}	
		
	/**
	 * Reads the root tag's attributes, then walks the child sections by event type (2 start tag, 3
	 * end tag). Each section loop assumes the tag layout of the map files and steps the parser a
	 * fixed number of times per element. IO and parse errors are printed, and the trimming and
	 * closing afterwards still run, so a broken file can leave the level partly filled.
	 */
	private boolean parseMapFile( String mapPath, UiPanel levelScreen )
	{
		final InputStream is = this.getClass().getResourceAsStream( mapPath );
		Element parser = new Element();
		try {
			parser.setInput( is, null );
		} catch (Exception e) {
			System.err.println("Error calling Input Stream with url:" + mapPath);
			e.printStackTrace();
		}
		
		try {
			parser.next();
			String rootTag = parser.getName();
			
			int count = parser.getAttributeCount();
			for( int i = 0; i < count; ++i ) {
				String name = parser.getAttributeName( i ); 
				String value = parser.getAttributeValue( i );
				
				if(name.compareTo("image") == 0)
					this.tilesetImage = value;
				else if(name.compareTo("shadowMapImage") == 0){
					
				}
				else if(name.compareTo("pathingType") == 0)
				{
					if(value.compareTo("dynamic") != 0)
					{
						
					}
				}
				else if(name.compareTo("tilesAcross") == 0)
					this.tilesAcross = Integer.parseInt(value);
				else if(name.compareTo("tilesDown") == 0)
					this.tilesDown = Integer.parseInt(value);
				else if(name.compareTo("tileWidth") == 0)
					this.tileWidth = (int) (Integer.parseInt(value) * GameConfig.uiScale + 0.5);
				else if(name.compareTo("tileHeight") == 0)
					this.tileHeight = (int) (Integer.parseInt(value) * GameConfig.uiScale + 0.5);
				else if(name.compareTo("offsetX") == 0)
					this.offsetX = (int) (Integer.parseInt(value) * GameConfig.uiScale + 0.5);
				else if(name.compareTo("offsetY") == 0)
					this.offsetY = (int) (Integer.parseInt(value) * GameConfig.uiScale + 0.5);
				else if(name.compareTo("startingHealth") == 0)
					this.startingHealth = Integer.parseInt(value);
				else if(name.compareTo("startingResources") == 0)
					this.startingResources = Integer.parseInt(value);
				else if(name.compareTo("minBuildTileX") == 0)
					this.minBuildTileX = Integer.parseInt(value);
				else if(name.compareTo("minBuildTileY") == 0)
					this.minBuildTileY = Integer.parseInt(value);
				else if(name.compareTo("maxBuildTileX") == 0)
					this.maxBuildTileX = Integer.parseInt(value);
				else if(name.compareTo("maxBuildTileY") == 0)
					this.maxBuildTileY = Integer.parseInt(value);
				
				else if(name.compareTo("minVisibleTileX") == 0)
					this.minVisibleTileX = Integer.parseInt(value);
				else if(name.compareTo("maxVisibleTileX") == 0)
					Integer.parseInt(value);
				else if(name.compareTo("minVisibleTileY") == 0)
					this.minVisibleTileY = Integer.parseInt(value);
				else if(name.compareTo("maxVisibleTileY") == 0)
					Integer.parseInt(value);
				else if(name.compareTo("initialFocusRegion") == 0)
				{
					
				}
				else if(name.compareTo("endlessModeWaveStart") == 0)
					this.endlessWaveStart = Integer.parseInt(value);
				else if(name.compareTo("endlessModeWaveEnd") == 0)
					this.endlessWaveEnd = Integer.parseInt(value);
				else if(name.compareTo("endlessModeHealthModifier") == 0)
					this.endlessHealthModifier = Float.parseFloat(value);
				
				else if(name.compareTo("gridOpacity") == 0)
					Float.parseFloat(value);
				else if(name.compareTo("shadowMapTilingU") == 0)
					Float.parseFloat(value);
				else if(name.compareTo("shadowMapTilingV") == 0)
					Float.parseFloat(value);
				else if(name.compareTo("shadowMapMovementSpeedX") == 0)
					Float.parseFloat(value);
				else if(name.compareTo("shadowMapMovementSpeedY") == 0)
					Float.parseFloat(value);
				else if(name.compareTo("showStreamIndicatorArrows") == 0)
				{
					if(value.compareTo("yes") == 0)
						this.streamIndicators = true;
					else
						this.streamIndicators = false;
				}
			}
			// Shifts the origin so the first visible tile lands at pixel 0: offset 0, tile width
			// 24 and minVisibleTileX 2 give an offsetX of -48.
			this.offsetX -= this.tileWidth * this.minVisibleTileX;
			this.offsetY -= this.tileHeight * this.minVisibleTileY;
			int type;
			Vector pathNames = new Vector();
			parser.next();
			while( parser.getName() != rootTag ) {
				String tagName = parser.getName();
				
				if(tagName.compareTo("BlockedTiles") == 0) 
				{
					type = parser.getEventType();
	
					// parser type 2 is a start tag, 3 an end tag
					if( type == 2 )
					{
						  
						parser.next();
						while( parser.getName() != "BlockedTiles" ) 
						{
							if(parser.getEventType() == 2)
							{
	
								int tileX = -1, tileY = -1;
								count = parser.getAttributeCount(); 
								for( int i = 0; i < count; ++i ) {
									String name = parser.getAttributeName( i );
									String value = parser.getAttributeValue( i );
									
									if(name.compareTo("tileX") == 0)
										tileX = Integer.parseInt(value);
									else if(name.compareTo("tileY") == 0)
										tileY = Integer.parseInt(value);
								}
								
								// Tile indices use tilesAcross, so the root tag must set
								// tilesAcross before any tile lists are read.
								Integer blockedTile = new Integer(tileIndex(tileX, tileY));
								blockedTiles.addElement( blockedTile );
							}
							parser.next();
							type = parser.getEventType();
							if((parser.getName()).compareTo("BlockedTiles") == 0 && type == 3)
								break;
						}
					}
				} 
				else if(tagName.compareTo("Overlays") == 0) 
				{
					parser.next();
	
					String renderOrder = "";
					while("Overlays".compareTo(parser.getName()) != 0) 
					{
						Overlay overlay = new Overlay();
						
						count = parser.getAttributeCount();  
						for( int i = 0; i < count; ++i )
						{
							String name = parser.getAttributeName( i );
	
							if(name.compareTo( "image" ) == 0)
								overlay.image = Image.createImage("/Maps/" + parser.getAttributeValue( i ) ); 
							else if(name.compareTo("x") == 0)
							{
								// The position is scaled, truncated and then doubled by the shift:
								// x 10 at uiScale 0.75 gives 7, then 14.
								overlay.x = (int) (Float.parseFloat(parser.getAttributeValue( i )) * GameConfig.uiScale);
								overlay.x <<= 1;
							}
							else if(name.compareTo("y") == 0)
							{
								overlay.y = (int) (Float.parseFloat(parser.getAttributeValue( i )) * GameConfig.uiScale);
								overlay.y <<= 1;
							}
							else if( name.compareTo( "renderOrder" ) == 0 )
								renderOrder = parser.getAttributeValue( i );
						}
						
						// renderOrder is reset after each overlay so a value does not carry over
						// to the next element.
						if( overlay.image != null && renderOrder.compareTo("last") == 0 )
							this.overlays.addElement( overlay );
						
						renderOrder = "";
						parser.next();
					}
				} 
				else if(tagName.compareTo("Paths") == 0)
				{
					parser.next();
					
					while(parser.getName() != "Paths")  
					{
						// Each path's tag name is stored at the same position as its SpawnPath;
						// wave entries find their path index by this name.
						SpawnPath path = new SpawnPath();
						pathNames.addElement( parser.getName() );
						final String enclosingTag = parser.getName();
						parser.next();
						while( parser.getName() != enclosingTag ) 
						{
							final String tagName2 = parser.getName();
							if( tagName2.compareTo( "SpawnTiles" ) == 0 ) 
							{
								parser.next();
								while( parser.getName() != enclosingTag )
								{
									int tileX2 = -1, tileY2 = -1;
									count = parser.getAttributeCount();  
									for( int i = 0; i < count; ++i )
									{
										String name = parser.getAttributeName( i );
										String value = parser.getAttributeValue( i );
										
										if( name.compareTo( "tileX" ) == 0 )
											tileX2 = Integer.parseInt( value );
										else if( name.compareTo( "tileY" ) == 0 )
											tileY2 = Integer.parseInt(value);
									}
									
									Integer spawnTile = new Integer( tileIndex( tileX2, tileY2 ) ); 
									path.spawnTiles.addElement( spawnTile );
									
									parser.next();
									type = parser.getEventType();
									
									if( type == 3 ) {
										parser.next();
										type = parser.getEventType();
										
										if( type == 3 ) {
											parser.next();
											break;
										}
									}
								}
								
								continue;
							} 
							else if( tagName2.compareTo( "GoalTiles" ) == 0 )
							{
								parser.next();
								
								type = parser.getEventType();
								
								if( parser.getName().compareTo( "Paths" ) == 0 && type == 3 )
									break;
								
								while( parser.getName() != enclosingTag )
								{
									int tileX2 = -1, tileY2 = -1;
									count = parser.getAttributeCount();  
									for( int i = 0; i < count; ++i )
									{
										String name = parser.getAttributeName( i );
										String value = parser.getAttributeValue( i );
										
										if( name.compareTo( "tileX" ) == 0 )
											tileX2 = Integer.parseInt( value );
										else if( name.compareTo( "tileY" ) == 0 )
											tileY2 = Integer.parseInt(value);
									}
									
									Integer goalTile = new Integer( tileIndex( tileX2, tileY2 ) ); 
									path.goalTiles.addElement( goalTile );
									
									parser.next();
									type = parser.getEventType();
									
									if( type == 3 ) {
										parser.next();
										type = parser.getEventType();
										
										if( type == 3 ) {
											parser.next();
											break;
										}
									}
								}
								
								continue;
							} 
							else if( tagName2.compareTo( "Indicators" ) == 0 )
							{
								
							}
						}
	
						this.paths.addElement( path );
						
						parser.next();
	
						type = parser.getEventType();
						
						if( type == 3 )
							break;
	
					}
				} 
				else if(tagName.compareTo( "DifficultyModifiers" ) == 0)
				{
					parser.next();
					
					while( parser.getName() != "DifficultyModifiers" ) 
					{
						int startWave = -1, endWave = -1, difficulty = 3;
						float healthModifier = 1.0f;
						
						count = parser.getAttributeCount();  
						for( int i = 0; i < count; ++i ) 
						{
							String name = parser.getAttributeName( i );
							String value = parser.getAttributeValue( i );
							
	
							if(name.compareTo( "startWave" ) == 0)
								startWave = Integer.parseInt( value );
							else if( name.compareTo( "endWave" ) == 0 )
								endWave = Integer.parseInt( value );
							else if( name.compareTo( "healthModifier" ) == 0 )
								healthModifier = Float.parseFloat( value );
							else if(name.compareTo( "difficulty" ) == 0)
							{
								if( value.compareTo( "easy" ) == 0 )
									difficulty = DIFFICULTY_EASY;
								else if( value.compareTo( "medium" ) == 0 )
									difficulty = DIFFICULTY_MEDIUM;
								else if( value.compareTo( "hard" ) == 0 )
									difficulty = DIFFICULTY_HARD;
							}
						}
						
						// Wave numbers in the file start at 1 and are made zero-based. Modifiers
						// index this.waves directly, so the Waves section must appear earlier in
						// the file. Without a difficulty attribute the value is stored in
						// scaleValues slot 3.
						startWave -= 1;
						endWave -= 1;
						
						for( int i = startWave; i <= endWave; i++ ){
							Scaler wave = (Scaler)this.waves.elementAt( i );
							wave.scaleValues[difficulty] = healthModifier;
						}
						parser.next();
						parser.next();
					}
				} 
				else if(tagName.compareTo( "Waves" ) == 0)
				{
					parser.next();
					
					while( parser.getName() != "Waves" ) 
					{
						Scaler wave = new Scaler();
						
						count = parser.getAttributeCount();  
						for( int i = 0; i < count; ++i ) 
						{
							String name = parser.getAttributeName( i );
							String value = parser.getAttributeValue( i );
							
							// resourceReward becomes the wave's count, which update adds to
							// resources when the wave is cleared.
							if(name.compareTo( "resourceReward" ) == 0)
								wave.count = Integer.parseInt(value);
						}
						parser.next();
	
						while( parser.getName() != "Wave" ) 
						{
							
	
							ItemLayout enemy = new ItemLayout();
	
							String path = null;
							
							count = parser.getAttributeCount();  
							for( int i = 0; i < count; ++i ) 
							{
								String name = parser.getAttributeName( i );
								String value = parser.getAttributeValue( i );
								
								if(name.compareTo( "enemyFile" ) == 0)
								{
									// Entries naming unit_hazmat_soldier load the
									// unit_heavy_soldier definition instead.
									if(value.compareTo("unit_hazmat_soldier") == 0)
										enemy.name = "unit_heavy_soldier";
									else
										enemy.name = value;
								}
								else if( name.compareTo( "count" ) == 0 )
									enemy.kind = Integer.parseInt( value );
								else if( name.compareTo( "spawnRate" ) == 0 )
									enemy.alpha = Float.parseFloat( value );
								else if( name.compareTo( "delayStart" ) == 0 )
									enemy.offsetX = Float.parseFloat( value );
								else if( name.compareTo( "healthModifier" ) == 0 )
									enemy.scale = Float.parseFloat( value );
								else if(name.compareTo( "path" ) == 0)
									path = value;
							}
							
							// Turns the entry's path name into the position of the matching path
							// tag recorded above.
							for(int i = 0; i < pathNames.size(); i++)
							{
								if(path.compareTo((String)pathNames.elementAt(i)) == 0)
								{
									enemy.index = i;
									break;
								}
							}
							wave.items.addElement( enemy );
							parser.next();
							parser.next();
	
							type = parser.getEventType();
							
							if((parser.getName()).compareTo("Wave") == 0 && type == 3)
								break;
						}
	
						this.waves.addElement( wave );
						
						parser.next();
	
						type = parser.getEventType();
						
						if((parser.getName()).compareTo("Waves") == 0 && type == 3)
							break;
					}
				} 
				parser.next();
	
				type = parser.getEventType();
				
				if((parser.getName()).compareTo(rootTag) == 0 && type == 3)
					break;
			}
			
			
			// Converts the endless range to zero-based indices and clamps it into the waves
			// vector: attributes 6 and 10 with 10 waves give 5 and 9, and a missing attribute ends
			// at 0.
			endlessWaveStart -= 1;
			endlessWaveEnd -= 1;
			
			endlessWaveStart = Math.min( Math.max( endlessWaveStart, 0 ), waves.size() - 1 );
			endlessWaveEnd = Math.min( Math.max( endlessWaveEnd, 0 ), waves.size() - 1 );
	
			// The map image size defines the map's pixel dimensions.
			this.mapImage = Image.createImage( "/Maps/" + this.tilesetImage );
			
			mapPixelWidth = mapImage.getWidth();
			mapPixelHeight = mapImage.getHeight();

		} catch(IOException e1) {
			e1.printStackTrace();
		}catch(PositionalException e1) {
			e1.printStackTrace();
		}
		blockedTiles.trimToSize();
		paths.trimToSize();
		waves.trimToSize();
	
		try
		{
			is.close();
		}
		catch( Exception th )
		{
		}
	
		System.gc();
	
		return true;
	}
	
	/**
	 * Counts an enemy as gone, decrementing liveSpawns and, when its group index is valid, that
	 * group's alive count; it does not touch health.
	 */
	final void releaseEnemy( PathWalker enemy ) {
		if( !resetting ) {
			liveSpawns--;
			int groupIndex = enemy.lastNode;
			if( groupIndex >= 0 && groupIndex < spawnGroups.size() ) 
			{
				((SpawnGroup)spawnGroups.elementAt(  groupIndex )).alive--;
			}
		}
	}
	
	/**
	 * Charges the enemy's damage to the player's health and starts a 0.1 s red flash. When health
	 * reaches 0, resources times 10 are added as gold through addGold (difficulty-scaled, so 120
	 * resources on hard give 1800), health is clamped at 0, the game pauses and the losing
	 * game-over screen opens. Unlike releaseEnemy, the group index is not bounds-checked.
	 */
	final void killEnemy( PathWalker enemy ) {
		int damage = enemy.enemyType.damage;
		
	
		if( !resetting ) {
			liveSpawns--;
			int groupIndex = enemy.lastNode;
			SpawnGroup group = (SpawnGroup)spawnGroups.elementAt( groupIndex );
			group.alive--;
		}
		
		
		playerState.z -= damage;
		damageFlash = 0.1f;
		if( playerState.z <= 0 ) {
			final int cashBonus = playerState.y * 10;
			addGold( cashBonus );
			playerState.z = Math.max( playerState.z, 0 );
			gameState = Phase.PAUSED;
			
			view.showGameOver( false );
		}
	}
	
	/**
	 * Has no effect once the HUD shows game over.
	 */
	public final void pauseGame() {
		if(view != null && view.gameOver)
			return;
			
		gameState = Phase.PAUSED;
	}
	
	/**
	 * Clears and recreates every runtime vector with resetting set, so entity callbacks during the
	 * clearing leave the spawn counters alone. currentWaveIndex -1 and waveTimer 10 put update
	 * into the ten-second countdown. initGrid needs tilesAcross and tilesDown from a parsed map.
	 * The view is fetched again from the host scene at the end.
	 */
	public final void resetLevel() {
		resetting = true;
	
		if( playerState != null ) {
			playerState = null;
			System.gc();
		}
	
		playerState = new IntTriple();
		playerState.z = startingHealth;
		playerState.y = startingResources;
		
		waveTimerPaused = false;
		waveTimer = 10;
		currentWaveIndex = -1;
		waveNumber = -1;
		pendingSpawns = 0;
		liveSpawns = 0;
		tickCount = 0;
	
		gameState = Phase.PAUSED;
		readyToPlay = false;
		countdownFinished = false;
		levelWon = false;
		
		if( projectiles != null ) {
			GameMidlet.clearVector( projectiles );
			projectiles = null;
			System.gc();
		}
		
		if( enemies != null ) {
			GameMidlet.clearVector( enemies );
			enemies = null;
			System.gc();
		}
		
		if( towers != null ) {
			GameMidlet.clearVector( towers );
			towers = null;
			System.gc();
		}
		
		if( renderFirst != null ) {
			GameMidlet.clearVector( renderFirst );
			renderFirst = null;
			System.gc();
		}
		
		if( renderLast != null ) {
			GameMidlet.clearVector( renderLast );
			renderLast = null;
			System.gc();
		}
		
		if( spawnGroups != null ) {
			GameMidlet.clearVector( spawnGroups );
			spawnGroups = null;
			System.gc();
		}
		
		if( view != null ) {
			view = null;
			System.gc();
		}
		
		projectiles = new Vector();
		enemies = new Vector();
		towers = new Vector();
		
		renderFirst = new Vector();
		renderLast = new Vector();
		spawnGroups = new Vector();
	
		resetting = false;
		
		initGrid();
		
		view = (GameHudForm)this.host.scene.getHudScreen();
	}
	
	/**
	 * Runs syncState on the existing record, opening it with the same flag restoreGame uses for
	 * reading; nothing happens when no record exists. Always returns true.
	 */
	public final boolean saveGame()
	{
		if( RecordSerializer.storeExists( STATE_KEY ) )
		{
			final RecordSerializer recordStore = new RecordSerializer( STATE_KEY, true );
			this.syncState( recordStore );
			recordStore.closeStore();
		}
		
		return true;
	}
	
	/**
	 * Writes only when the level is not STOPPED, a player state exists, and the player is alive or
	 * readyToPlay is set. The old store is deleted first so the record is written from scratch,
	 * with a false constructor flag.
	 */
	private boolean autoSave()
	{
        if( !(gameState == Phase.STOPPED) && playerState != null && ( playerState.z > 0 || readyToPlay ) )
        {
    		RecordSerializer.deleteStore(STATE_KEY);
    		RecordSerializer recordStore = new RecordSerializer( STATE_KEY, false );
    		
    		syncState(recordStore);
    		recordStore.closeStore();
    		
    		return true;
        }
        
		return false;
	}
	
	/**
	 * Refunds the sell value to resources, and an active tower also costs 2500 gold through
	 * addGold. The tower is marked finished and update(0) runs; a zero delta passes update's
	 * running check, so the removal loop frees the tile and reroutes enemies at once unless
	 * skipFrame or the view's firstFrame makes update return early.
	 */
	public final synchronized void sellTower( int tileIndex ) {
		if( tiles[ tileIndex ] != null && tiles[ tileIndex ].status == 0 ) {
			int sellPrice = getSellValue( tileIndex );
			Tower removed = ((Tower)tiles[tileIndex]);
			playerState.y += sellPrice;
			if( removed.active )
				addGold( -2500 );
			
			removed.finished = true;
			update( 0 );
		}
	}
	
	/**
	 * Saving and restoring share one ordered list of transfers, and store.reading picks the
	 * direction, so any new field must sit at the same position for both. A header value is
	 * transferred first; if the value that comes back differs, nothing else is touched. The order
	 * also matters because restored towers and projectiles look up enemies, and projectiles look
	 * up towers, that must already exist.
	 */
	private void syncState( RecordSerializer store ) {
		store.loadRecord();
		
		if( store.transferInt( -1168197103 ) != -1168197103 )
			return;
		
		store.transferInt( 10202 );
		
		if( store.reading ) {
			mapName = store.transferString( mapName );
			secondaryName = store.transferString( secondaryName );
		} else {
			store.transferString( mapName );
			store.transferString( secondaryName );
		}
		
		difficulty = store.transferInt(difficulty);
		gameMode = store.transferInt(gameMode);
		
		if(view.tutorialParent != null)
		{
			view.tutorialParent.expanding = true;
			view.tutorialParent.hidden = true;
		}
		
		playerState.y = store.transferInt( playerState.y );
		playerState.x = store.transferInt( playerState.x );
		playerState.z = store.transferInt( playerState.z );
		
		waveTimer = store.transferFloat( waveTimer );
		
		currentWaveIndex = store.transferInt( currentWaveIndex );
		waveNumber = store.transferInt( waveNumber );
		levelWon = store.transferBoolean( levelWon );
		readyToPlay = store.transferBoolean( readyToPlay );
		
		// the tick count is transferred inline as eight bytes
		long ticks = tickCount;
		// Eight bytes, most significant first: 258 ticks are stored as 0,0,0,0,0,0,1,2.
		if( store.reading ) {
			ticks = (0xffL & store.data[store.position++]) << 56 | (0xffL & store.data[store.position++]) << 48
					| (0xffL & store.data[store.position++]) << 40 | (0xffL & store.data[store.position++]) << 32
					| (0xffL & store.data[store.position++]) << 24 | (0xffL & store.data[store.position++]) << 16
					| (0xffL & store.data[store.position++]) << 8 | 0xffL & store.data[store.position++];
		} else {
			store.data[store.position++] = (byte)(int)( ticks >> 56 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 48 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 40 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 32 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 24 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 16 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks >> 8 & 0xffL );
			store.data[store.position++] = (byte)(int)( ticks & 0xffL );
		}
		tickCount = ticks;
		
		// After the countdown the current wave's groups are rebuilt with a forced reload, so the
		// group states read next and the enemies below have groups and definitions to attach to.
		// waveNumber must already have been read.
		if( store.reading && waveTimer <= 0  )
		{
			loadWaveEnemies( waveNumber, true );
		}
		
		pendingSpawns = store.transferInt( pendingSpawns );
		liveSpawns = store.transferInt( liveSpawns );
		
		// Restores the entity id counter, so ids handed out later continue from the saved counter.
		if( store.reading )
			Entity.setNextId( store.transferInt( Entity.getNextId() ) );
		else
			store.transferInt( Entity.getNextId() );
		
		view.syncState( store );
		
		if( store.reading ) {
			for( int i = 0; i < spawnGroups.size(); ++i ) {
				SpawnGroup group = (SpawnGroup)spawnGroups.elementAt( i );
				
				group.serialize( store );
			}
			
		} else {
			for( int i = 0; i < spawnGroups.size(); ++i ) {
				SpawnGroup group = (SpawnGroup)spawnGroups.elementAt( i );
				
				group.serialize( store );
			}
		}
		
		// Each enemy is stored as its spawn-group index followed by its own data. On restore it is
		// rebuilt from that group's definition, and addEnemy recomputes its path and puts it in a
		// render list.
		int numEnemies = store.transferInt( enemies.size() );
		
		if( store.reading ) {
			for( int i = 0; i < numEnemies; ++i )
			{
				final int index = store.transferInt( 0 );
				SpawnGroup group = (SpawnGroup)spawnGroups.elementAt( index );
				PathWalker enemy = new PathWalker( group.enemy, this );
				enemy.serialize( store );
				addEnemy( enemy );
			}
			
		} else {
			for( int i = 0; i < enemies.size(); ++i ) {
				PathWalker enemy = (PathWalker)enemies.elementAt( i );
				store.transferInt( enemy.lastNode );
				enemy.serialize( store );
			}
		}
		
		// Towers are stored by template index. On restore each tower reads its state, relinks its
		// target among the restored enemies, is placed on the grid and searches for a target, and
		// then every tower gets a zero-length update.
		int numTowers = store.transferInt( towers.size() );
		
		if( store.reading ) {
			for( int i = 0; i < numTowers; ++i ) {
				final int index = store.transferInt( 0 );
				TowerType towerType = (TowerType)getTowerTemplates().elementAt( index );
				Tower tower = new Tower( towerType, this );
				tower.syncState( store );

				tower.restoreTarget( enemies );

				placeTower( tower );
				tower.findTarget();
			}

			for( int i = 0; i < towers.size(); ++i ) {
				final Tower tower = (Tower)towers.elementAt( i );
				tower.update( 0 );
			}
		} else {
			for( int i = 0; i < towers.size(); ++i )
			{
				Tower tower = (Tower)towers.elementAt( i );
				store.transferInt( getTowerTemplates().indexOf( tower.towerClass ) );
				tower.syncState( store );					
			}
		}

		int numProjectiles = store.transferInt( projectiles.size() );
		
		Vector projectileTemplates = getProjectileTemplates();
		if( store.reading ) {
			for( int i = 0; i < numProjectiles; ++i ) {
				final int index = store.transferInt( 0 );
				ProjectileType type = (ProjectileType)projectileTemplates.elementAt( index );
				
				Projectile projectile = new Projectile( type, this, (Tower)null, (PathWalker)null );
				projectile.serialize( store );

				// An id of 0 means no target or owner. Otherwise the last enemy or tower with the
				// matching id is linked.
				if( projectile.targetIndex != 0 ) {
					PathWalker enemy = null;
					for( int enemyIndex = 0; enemyIndex < enemies.size(); ++enemyIndex ) {
						enemy = (PathWalker)enemies.elementAt( enemyIndex );
						if( enemy.id == projectile.targetIndex )
							projectile.target = enemy;
					}
				}
				
				if( projectile.ownerIndex != 0 ) {
					Tower tower = null;
					for( int towerIndex = 0; towerIndex < towers.size(); ++towerIndex ) {
						tower = (Tower)towers.elementAt( towerIndex );
						if( tower.id == projectile.ownerIndex )
							projectile.owner = tower;
					}
				}
				
				addProjectile( projectile );
			}

			for( int i = 0; i < projectiles.size(); ++i ) {
				final Projectile projectile = (Projectile)projectiles.elementAt( i );
				projectile.update( 0 );
			}
		} else {
			for( int i = 0; i < projectiles.size(); ++i ) {
				Projectile projectile = (Projectile)projectiles.elementAt( i );
				store.transferInt( projectileTemplates.indexOf( projectile.definition ) );
				projectile.serialize( store );
			}
		}

		// If the record fails to save, the method returns before the rerouting and pausing below.
		if(!store.saveRecord())
			return;
		
		// After a restore, every enemy is rerouted against the rebuilt grid and updated with a
		// zero delta, and the level is left paused.
		if( store.reading ) {
			updatePathing();
			for( int i = 0; i < enemies.size(); ++i ) {
				final PathWalker enemy = (PathWalker)enemies.elementAt( i );
				enemy.update( 0 );
			}
		}

		if( store.reading ) {
			
			pauseGame();
		
		}
	}
	
	/**
	 * Reads only the leading fields (map names, difficulty and mode) and closes the store. The
	 * header is skipped without checking it, so these fields can be set before the full syncState
	 * runs.
	 */
	public final void restoreGame()
	{
		if( RecordSerializer.storeExists( STATE_KEY ) )
		{
			final RecordSerializer recordStore = new RecordSerializer( STATE_KEY, true );
			
			recordStore.loadRecord();
			
			recordStore.transferInt( 0 );
			recordStore.transferInt( 10202 );
			
			secondaryName = null;
			mapName = null;
			mapName = recordStore.transferString( mapName );
			secondaryName = recordStore.transferString( secondaryName );
			difficulty = recordStore.transferInt(difficulty);
			gameMode = recordStore.transferInt(gameMode);
			recordStore.closeStore();
		}
	}
	
	/**
	 * Shows text 78 as a banner, marks the first frame, moves the cursor to column minBuildTileX,
	 * row 5, and sets GameConfig.trialMode.
	 */
	public final void showMessage()
	{
		String message = GameMidlet.texts[78];
		
		view.setBanner(message, 0, true);
		view.firstFrame = true;
		view.cursorTile.x = this.minBuildTileX;
		view.cursorTile.y = 5;
		
		GameConfig.trialMode = true;
	}
	
	public final void requestPause()
	{
		if(view != null && view.gameOver)
			return;
			
		gameState = Phase.PAUSED;
	}
	
	public final void resumeGame()
	{
		gameState = Phase.RUNNING;
	}
	
	// called before resuming: the first update after a pause is skipped
	public final void resetTimers()
	{
		skipFrame = true;
	}
	
	/**
	 * waveNumber is -1 before the first wave, so the banner shows 1 both then and for wave 0; the
	 * 9999 duration keeps it up until replaced.
	 */
	public final void showWaveBanner()
	{
		String status = GameMidlet.texts[15] + " " + (Math.max(waveNumber, 0) + 1);
		view.setBanner(status, 9999.0f, true);
	}
	
	/**
	 * Recomputes the waypoints of every living enemy whose type is not ToggleState.OFF from its
	 * current tile to its path's goal tiles, then sets reversing and restarts at the last
	 * waypoint. The lookup goes through currentWaveIndex, so it needs a loaded wave whenever
	 * enemies exist.
	 */
	private synchronized void updatePathing()
	{
		for( int i = 0; i < enemies.size(); ++i ) 
		{
			PathWalker currentEnemy = (PathWalker)enemies.elementAt( i );
			if( currentEnemy.health > 0 && currentEnemy.enemyType.type != ToggleState.OFF ) {
				final Vector checkList = currentEnemy.waypoints;
				final Point2 cell = getTileCoords( currentEnemy.tileIndex );
				Scaler wave = (Scaler)waves.elementAt( currentWaveIndex );
				ItemLayout item = (ItemLayout)wave.items.elementAt( currentEnemy.lastNode );
				Vector goals = ((SpawnPath)paths.elementAt( item.index )).goalTiles;
				checkList.removeAllElements();
				pathGrid.findPath( cell.x, cell.y, tiles, checkList, this, false, goals );
				currentEnemy.reversing = true;
				currentEnemy.waypointIndex = checkList.size() - 1;
				if( currentEnemy.waypointIndex < 0 )
					currentEnemy.waypointIndex = 0;
			}
		}
	}
	
	/**
	 * Returns at once when stopped. A paused game renders with a zero delta, so animations and the
	 * red flash hold still. Sorting happens under the level lock and drawing under
	 * GameHudForm.lock.
	 */
	public final void render( final OffsetRenderer g, float deltaTime )
	{
		if( gameState == Phase.STOPPED )
			return;
		
		final boolean paused = ( gameState == Phase.PAUSED );
		if(paused)
			deltaTime = 0f;
			
		// Once the wave has fully spawned and died, the next wave's entries are shown. In endless
		// mode a value past the end wraps: with range 5..9, 12 becomes 7.
		displayedWave = ( pendingSpawns == 0 && liveSpawns == 0 ? currentWaveIndex + 1 : currentWaveIndex );
		
		if( gameMode == GAME_MODE_ENDLESS && displayedWave >= waves.size() )
		{
			while( displayedWave > endlessWaveEnd )
			{
				displayedWave -= endlessWaveEnd - endlessWaveStart + 1;
			}
		}
		
		if( displayedWave >= 0 && displayedWave < waves.size() )
		{
			Scaler wave = (Scaler)this.waves.elementAt( displayedWave );
			for(int i = 0; i < wave.items.size(); i++){
			
			
				ItemLayout item1 = (ItemLayout)wave.items.elementAt( i );
				
				for(int j = i + 1; j < wave.items.size(); j++){
					ItemLayout item2 = (ItemLayout)wave.items.elementAt( j );
				
					
					// For each entry, only the first later entry on the same path is raised to the
					// larger offsetY, so entries sharing a path animate their offsetY together.
					if(item1.index == item2.index)
					{
						item2.offsetY = Math.max(item1.offsetY, item2.offsetY);
						break;
					}
				}
			}
		}
		
		
		synchronized( GameLevel.this )
		{
			Sorter.sort( this.renderFirst );
			
			Sorter.sort( this.renderLast );
		}
				
		synchronized(GameHudForm.lock)
		{
			Entity entity = null;

			g.setClipRect( 0, 0, g.viewWidth, g.viewHeight);
			
			g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			for( int i = 0; i < (this.renderFirst.size()); i++)
			{
				entity = (Entity)this.renderFirst.elementAt(i);
				entity.render(g, deltaTime);
			}
			
			for( int i = 0; i < (this.renderLast.size()); i++)
			{
				entity = (Entity)this.renderLast.elementAt(i);
				entity.render(g, deltaTime);
			}
		
			for( int i = 0; i < (this.projectiles.size()); i++)
			{
				final Projectile current = (Projectile)this.projectiles.elementAt(i);
				current.render(g, deltaTime);
			}
			
			for( int i = 0; i < (this.overlays.size()); i++)
			{
				final Overlay currentOverlay = (Overlay)this.overlays.elementAt(i);
				// Each overlay is drawn count times at the same position.
				for(int curCount = 0; curCount < currentOverlay.count; curCount++)
				{
					g.drawImage(currentOverlay.image, currentOverlay.x, currentOverlay.y, 0);
				}
			}
		}
		
		// The red fill covers the whole view while the flash time is positive and counts down with
		// the frame delta.
		if(damageFlash > 0)
		{
			damageFlash -= deltaTime;
			g.setColor( 255, 0,0 );
			g.fillRect( 0,0,g.viewWidth,g.viewHeight );
		}
	}
	
	/**
	 * Runs when the game is RUNNING or when called with a near-zero delta, as sellTower does, and
	 * does nothing while the view is on its first frame. An advance sets skipFrame and returns, so
	 * the new wave starts ticking on the following call.
	 */
	public final void update( final float deltaTime )
	{
		if(skipFrame)
		{
			skipFrame = false;
			return;
		}
		else if( deltaTime < 0.001f || gameState == Phase.RUNNING )
		{
		
			if(view.firstFrame)
				return;
			
			
			boolean removeEntity = false;
				
			// Countdown: the banner shows (int)waveTimer + 1, so 9.4 seconds left reads 10. At
			// zero the first wave starts.
			if( currentWaveIndex == -1 )
			{
				waveTimer -= deltaTime; 
				
				String message = GameMidlet.texts[17] + " ";
	
				if( waveTimer <= 0 )
				{
					message += "0";
					view.setBanner(message, 0, false);
					
					countdownFinished = true;
					
					advanceWave();
					skipFrame = true;
					return;
				}
				else
				{
					message += (int)waveTimer + 1;
					view.showBanner(message);
				}
			}
			
			if( currentWaveIndex >= 0 && !levelWon && this.enemies != null )
			{
				tickCount++;
				
				int numEnemies = enemies.size();
				Scaler wave = null;
				// The reward check at the end of this method fires in the same call in which the
				// last enemy leaves the list. The next call lands here and advances, so each wave
				// pays out once. In demo builds, reaching zero-based wave 19 exits with command 1
				// instead.
				if( numEnemies == 0 && pendingSpawns <= 0 )
				{
					if(GameMidlet.demo && this.waveNumber >= 19)
					{				
						view.exitLevel(1);
						return;
					}
					
					advanceWave();
					skipFrame = true;
					return;
				}
				
				wave = (Scaler)waves.elementAt( currentWaveIndex );
				int itemCount = wave.items.size();
				
				for( int i = 0; i < itemCount; ++i )
				{
					ItemLayout item = (ItemLayout)wave.items.elementAt( i );
					SpawnGroup group = (SpawnGroup)spawnGroups.elementAt( i );
					
					group.elapsed += deltaTime;
					
					group.spawnTimer += deltaTime;
					// At most one enemy per group spawns each call. With a delay of 2 and a rate
					// of 0.5, the timer starts at -2, the first enemy appears after 2 s, the timer
					// drops to -0.5, and the next appears after 2.5 s.
					if( group.remaining > 0 )
					{
						item.offsetY += 2 * deltaTime;
						item.offsetY = Math.min( item.offsetY, 1.0f );
						if( group.spawnTimer >= 0.0 )
						{
							pendingSpawns--;
							liveSpawns++;
							
							
							group.spawnTimer -= item.alpha;
							group.alive++;
							group.remaining--;
							PathWalker enemy = new PathWalker( group.enemy, this );
							
							enemy.lastNode = i;
							
							// Easy uses 0.7 and hard 1.2; medium keeps the default of 1, because
							// the second test repeats easy.
							float difficultyModifier = 1;
							
					    	if(difficulty == DIFFICULTY_EASY)
					    		difficultyModifier = 0.7f;
					    	else if(difficulty == DIFFICULTY_EASY)
					    		difficultyModifier = 1.0f;
					    	else if(difficulty == DIFFICULTY_HARD)
					    		difficultyModifier = 1.2f;
					    	
							// Health multiplier: group health times the difficulty factor times
							// the wave's modifier for that difficulty. Group health 1.5 on hard
							// with a modifier of 1 gives 1.8.
							float healthScale = ( group.health * difficultyModifier ) * ( wave.scaleValues[difficulty] );
							enemy.health *= healthScale;
							enemy.healthScale = healthScale;
							
							// Normally the enemy starts on the first spawn tile of its entry's
							// path. Without a valid path it gets a random pixel in 50..249 on each
							// axis; if that falls on a tile with index above 0, it is centred
							// there with 100 health and group 0.
							if( item.index >= 0 && item.index < paths.size() )
								enemy.tileIndex = ((Integer)( (SpawnPath)paths.elementAt( item.index ) ).spawnTiles.elementAt( 0 )).intValue();
							else
							{
								int randomX = random.nextInt( 200 );
								int randomY = random.nextInt( 200 );
								Point spawnPoint = new Point( randomX + 50, randomY + 50 );
								int index = pixelToTile( (int)spawnPoint.x, (int)spawnPoint.y );
								if( index > 0 ) {
									Point pos = indexToScreen( index );
									enemy.lastNode = 0;
									enemy.health = 100.0f;
									enemy.x = pos.x + tileWidth * 0.5f;
									enemy.y = pos.y + tileHeight * 0.5f;
									enemy.tileIndex = index;
								}
							}
							
							addEnemy(enemy);
						}
					}
					else
					{
						// Exhausted groups keep raising offsetY for 1.5 s after their start, then
						// lower it at the same rate toward 0.
						if( group.elapsed >= 1.5f )
						{
							item.offsetY -= 2 * deltaTime;
							item.offsetY = Math.max( item.offsetY, 0.0f );
						}
						else
						{
							item.offsetY += 2 * deltaTime;
							item.offsetY = Math.min( item.offsetY, 1.0f );
						}
					}
				}
			}
			
			// Between waves every entry of the displayed wave rises toward offsetY 1.
			if( pendingSpawns == 0 && liveSpawns == 0 && displayedWave >= 0 && displayedWave < waves.size() && waves.size() > 0 )
			{
				Scaler wave = (Scaler)waves.elementAt( displayedWave );
				
				for( int i = 0; i < wave.items.size(); ++i )
				{
					ItemLayout item = (ItemLayout)wave.items.elementAt( i );
					item.offsetY += 2 * deltaTime;
					item.offsetY = Math.min( item.offsetY, 1.0f );
				}
			}
		
			
			if( renderFirst != null )
			{
				Entity tempEntity = null;
				synchronized( GameLevel.this ) {
					// Iterates backwards so removeElementAt does not skip the entity after a
					// removed one. A removed enemy also leaves enemies; a finished tower frees its
					// tile, triggers rerouting and leaves towers.
					for( int i = renderFirst.size() - 1; i >= 0; --i) 
					{
						tempEntity = (Entity)renderFirst.elementAt( i );
						removeEntity = tempEntity.update(deltaTime); 
						if( removeEntity )
						{
							if( tempEntity.status == Entity.BUILD_STATUS_REMOVED )
							{
								enemies.removeElement( tempEntity );
								
							}
							else if( tempEntity.status == 0 )
							{
								int index = tempEntity.tileIndex;
								tiles[index] = null;
								updatePathing();
								towers.removeElement( tempEntity );
							}
							
							renderFirst.removeElementAt(i);
							
						}
					}
				}
			}
			
			
			if( this.renderLast != null )
			{
				Entity tempEntity = null;
				synchronized( GameLevel.this ) {
					for( int i = renderLast.size() - 1; i >= 0; --i) 
					{
						tempEntity = (Entity)renderLast.elementAt( i );
						removeEntity = tempEntity.update(deltaTime); 
				    
						if( removeEntity )
						{
							if( tempEntity.status == Entity.BUILD_STATUS_REMOVED )
							{
								enemies.removeElement( tempEntity );
								
							}
							else if( tempEntity.status == 0 )
							{
								int index = tempEntity.tileIndex;
								tiles[index] = null;
								updatePathing();
								towers.removeElement( tempEntity );
							}
						
							renderLast.removeElementAt(i);
						}
				    }
				}				
		    }
			
			if( this.projectiles != null )
			{
				boolean remove = false;
				Projectile temp;
				for( int i = projectiles.size() - 1; i >= 0; --i) 
				{
					temp = (Projectile)projectiles.elementAt( i );
				    remove = temp.update(deltaTime); 
				    
				    if( remove )
				    {
				    	this.projectiles.removeElementAt(i);
				    }
				}
		    }
			// If the map is not yet recorded as completed, the wave-74 unlocks run with waveNumber
			// restored afterwards. Otherwise, outside endless mode, the wave-49 unlocks run and
			// play jumps to the last wave with no enemies, so the end-of-wave check below wins the
			// level in this same call.
			if(loadRequested)
			{
				loadRequested = false;
				LevelKind levelType = LevelKind.MAIN;
				String levelID = mapName;
				
				if(!SaveData.hasLevel(levelType, levelID)){
					int savedWave = this.waveNumber;
			    	this.waveNumber = 74;
			    	checkUnlocks( this.waveNumber );
			    	this.waveNumber = savedWave;
				}
				else
				{
					if(this.gameMode != GAME_MODE_ENDLESS)
					{
						int savedWave = this.waveNumber;
				    	this.waveNumber = 49;
				    	checkUnlocks( this.waveNumber );
				    	this.waveNumber = savedWave;
				    	currentWaveIndex = waves.size() - 1;
				    	
					    if( this.enemies != null)
					    	this.enemies.removeAllElements();
					    
					    pendingSpawns = 0;
					    liveSpawns = 0;
				    }
				}
			}
			
			if( currentWaveIndex >= 0 && !levelWon && this.enemies != null
				&& this.enemies.size() == 0 && pendingSpawns <= 0)
			{
				final Scaler wave = (Scaler)this.waves.elementAt(this.currentWaveIndex);
				int cashRewardAmount = wave.count;

				this.playerState.y += cashRewardAmount;
				
				// Winning a normal game queues the one-time messages, then adds health times 1000
				// and resources times 10 as gold. With health 5 and 200 resources on medium, that
				// is 5000 and 2000.
				if(gameMode != GAME_MODE_ENDLESS && currentWaveIndex + 1 >= waves.size())
			    {
			    	String levelLoadMessage = null;
		    		
			    	if((levelLoadMessage = getLevelMessage(1, mapName)) != null)
				    	view.queueMessage(levelLoadMessage);
		    		    		
		    		if((levelLoadMessage = getLevelMessage(2, mapName)) != null)
		    			view.queueMessage(levelLoadMessage);
			    	
			    	
			    	levelWon = true;
			    	
			    	final int hpBonus = playerState.z * 1000;
			    	addGold( hpBonus );
			    	
			    	final int cashBonus = playerState.y * 10;
			    	addGold( cashBonus );
			    	
			    	view.showGameOver( true );
			    }
				
				// Leftover projectiles and enemies are cleared once the wave is over.
				if( this.projectiles != null )
			    {
					this.projectiles.removeAllElements();
					System.gc();
			    }
			    
			    if( this.enemies != null )
			    {
			    	this.enemies.removeAllElements();
			    	System.gc();
			    }
			    
			    System.gc();
			    System.gc();
			}
		}
	}
	
	/**
	 * Row-major index; no bounds check, so an x outside 0..tilesAcross-1 lands on a neighbouring
	 * row.
	 */
	final int tileIndex(int x, int y)
    {
        return (x + (y * tilesAcross));
    }
	
	/**
	 * Integer division truncates toward zero, so a pixel less than one tile before the offset
	 * still maps to column or row 0; only positions a full tile or more outside give -1.
	 */
	final int pixelToTile(int x, int y)
    {
    	x = ((x - offsetX) / tileWidth);
        y = ((y - offsetY) / tileHeight);
        
        if((x < 0 || x >= tilesAcross) || (y < 0 || y >= tilesDown))
        	return -1;
        else
        {
        	return tileIndex(x,y);
        }
    }
	
	/**
	 * Asks the tower on the tile to upgrade; the tile must hold a non-null entity, and non-tower
	 * entities are ignored.
	 */
	public final synchronized void activateTower( int tileIndex ) {
		Entity entity = tiles[ tileIndex ];
		if( entity.status == 0 ) {
			Tower tower = (Tower)entity;
			tower.tryUpgrade();
		}
	}
}
