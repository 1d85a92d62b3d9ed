/*
 * Moves an enemy along a list of tile waypoints, stepping from higher indices down toward index 0,
 * applies timed slow and blink effects, and runs a directional death animation with a fade before
 * reporting that it can be removed. update advances pathProgress and waypointIndex and sets
 * position, direction and animation, while render advances frameIndex and draws with an effect
 * tint and a temporary health bar, so dying only completes while render keeps advancing frames.
 * computePosition predicts a later position from the same fields without changing them, and
 * serialize transfers the state in one fixed order for both saving and loading.
 */
import java.util.Vector;

public final class PathWalker extends Entity {
	Enemy enemyType;
	Vector waypoints;
	/**
	 * Active Placement effects; update counts each one's offsetX down as its remaining time and
	 * drops the effect once it reaches zero or below.
	 */
	Vector effects;
	private int lastAnimation;
	private int animation;
	private GameLevel map;
	private Faction state;
	private PathMode mode;
	private Direction direction;
	private Placement currentEffect;
	/**
	 * Fraction of the way from the node at waypointIndex toward the node at waypointIndex - 1;
	 * each whole unit gained moves waypointIndex down by one.
	 */
	private float pathProgress;
	private int alpha;
	private float frameTime;
	private float fadeTimer;
	float health;
	float healthScale;
	private float flashTimer;
	private float stateTimer;
	int lastNode;
	/**
	 * Starts at -1; while it lies outside the waypoint range, neither update nor computePosition
	 * moves the walker.
	 */
	int waypointIndex;
	private int frameIndex;
	/**
	 * Tile index of the node behind the current one, used as the target while reversing.
	 */
	private int lastCellIndex;
	boolean showHealthBar;
	private boolean flashingUp;
	boolean reversing;
	private boolean looping;
	/**
	 * Cleared after loading so that the first animation mismatch in render keeps the restored
	 * frame instead of restarting it.
	 */
	private boolean firstUpdate;
	private boolean finished;
	private boolean axisLocked = false;
	
	
	public PathWalker(Enemy type, GameLevel map) {
		super(type);
		this.waypoints = new Vector();
		this.effects = new Vector();
		this.waypointIndex = -1;
		this.lastCellIndex = -1;
		this.map = map;
		this.pathProgress = 0;
		this.frameIndex = 0;
		this.frameTime = 0;
		this.fadeTimer = 3.0f;
		this.stateTimer = 0.2f;
		this.lastNode = -1;
		this.enemyType = type;
		this.currentEffect = null;
		// 99 means no animation yet: render draws nothing, and update does not skip tiny time
		// steps while it holds.
		this.animation = 99;
		this.lastAnimation = 99;
		this.mode = PathMode.WALKING;
		this.state = Faction.NONE;
		this.showHealthBar = false;
		this.flashTimer = 0;
		this.healthScale = 1.0f;
		this.flashingUp = true;
		this.looping = true;
		this.firstUpdate = true;
		this.alpha = 255;
		this.reversing = false;
		this.health = type.health;
		this.direction = Direction.RIGHT;
		this.finished = false;
		this.zIndex = Entity.DEFAULT_DEPTH;
	}
	
	public final void render(OffsetRenderer offsetRenderer, float deltaTime) {
		if (state == Faction.SLOW) {
			if (mode != PathMode.DYING) {
				// While slowed and not dying, animation time is scaled by the same factor as
				// movement: a slow value of 0.4 plays frames at 0.6 speed.
				deltaTime *= 1.0f - currentEffect.origin.getStep(currentEffect.techLevelIndex).value;
			}
		}

		int animIndex = animation;
		boolean animLoop = looping;
		float timeStep = deltaTime;
		int prevAnim = animIndex;
		OffsetRenderer renderer = offsetRenderer;
		PathWalker walker = this;

			if (animation != 99) {
			int frameCount;
			if ((frameCount = animator.getFrameCount(animation)) == 0 && mode == PathMode.DYING) {
				animation = 5;
				frameCount = animator.getFrameCount(animation);
			}

			AnimationSet currentAnim = this.animator.getAnimation(animation);
			frameTime += timeStep;

			if (currentAnim != null) {
				// Advances one frame per whole animation period elapsed; the remainder carries
				// into the next call.
				while (frameTime >= currentAnim.scale) {
					frameTime -= currentAnim.scale;
					frameIndex++;
				}
			}

			int flipX = 0;
			if (enemyType.mirrorHorizontal && direction == Direction.LEFT) {
				flipX = 1;
			}

			// lastAnimation is not saved, so after loading it differs from the restored animation;
			// with firstUpdate false the restored frame is kept once, and later changes restart at
			// frame 0.
			if (lastAnimation != prevAnim) {
				lastAnimation = prevAnim;

				if (firstUpdate) {
					frameTime = 0;
					frameIndex = 0;
				} else {
					firstUpdate = true;
				}
			}

			boolean finished = false;

			// Looping animations wrap the frame index; others stop on the last frame.
			if (animLoop) {
				frameIndex %= frameCount;

				if (frameIndex >= frameCount) {
					frameIndex = 0;
				}
			} else if (frameIndex >= frameCount) {
				frameIndex = frameCount - 1;
				finished = true;
			}

			Color tint = new Color();

			if (state == Faction.BLINK) {
				if (stateTimer < 0.1f) {
					tint.setRed(32);
					tint.setGreen(32);
					tint.setBlue(63);
				} else {
					tint.setRed(128);
					tint.setGreen(128);
					tint.setBlue(128);
				}
			} else if (state == Faction.SLOW) {
				// The slow effect's offsetY fades the tint in at 10 units per second up to 1, and
				// out again once under 0.1 of the effect's time remains: offsetY 0.5 gives red 22,
				// green 31, blue 2.
				if (walker.currentEffect.offsetX < 0.1f) {
					walker.currentEffect.offsetY -= (10 * timeStep);
					walker.currentEffect.offsetY = Math.max(walker.currentEffect.offsetY, 0.0f);
				} else {
					walker.currentEffect.offsetY += (10 * timeStep);
					walker.currentEffect.offsetY = Math.min(walker.currentEffect.offsetY, 1.0f);
				}
	
				// Slight green tint to enemies when slow
				tint.setRed((byte) (45.5f * walker.currentEffect.offsetY));
				tint.setGreen((byte) (63.25f * walker.currentEffect.offsetY));
				tint.setBlue((byte) (4.5f * walker.currentEffect.offsetY));
			} else {
				tint.setRed(255);
				tint.setGreen(255);
				tint.setBlue(255);
			}

			walker.animator.draw(offsetRenderer, animation, frameIndex, tint, walker.x, walker.y, 0, 1.0f,
					true, flipX);
		}

		if (showHealthBar && health > 0) {
			float barTimeStep = deltaTime;
			OffsetRenderer barRenderer = offsetRenderer;
			PathWalker barWalker = this;

				// The flash timer climbs past 1 and then falls below 0, after which the bar hides
				// itself, so a bar that is shown lasts a little over two seconds of render time.
				if (flashingUp) {
				barWalker.flashTimer += barTimeStep;

				if (barWalker.flashTimer > 1.0f) {
					barWalker.flashingUp = false;
				}
			} else {
				barWalker.flashTimer -= barTimeStep;

				if (barWalker.flashTimer < 0) {
					barWalker.flashTimer = 0;
					barWalker.flashingUp = true;
					barWalker.showHealthBar = false;
				}
			}

			if (barWalker.showHealthBar) {
				// healthRatio is the lost fraction of the scaled maximum: maximum 100, scale 1 and
				// health 75 give 0.25, so 5 pixels are lost and the green bar drawn over the red
				// one is 15 pixels wide.
				float healthRatio = 1.0f - (barWalker.health / (barWalker.enemyType.health * barWalker.healthScale));
				int healthBarValue = 20; // default width of health bar
				barRenderer.setColor(255, 0, 0); // red
				barRenderer.drawHLine((int) (barWalker.x - 8), (int) (barWalker.y - 30), 20, 2);

				if (barWalker.enemyType.health * barWalker.healthScale != barWalker.health) {
					healthBarValue = (int) (healthRatio * 20);
				}

				barRenderer.setColor(0, 255, 0);  // default green for health
				barRenderer.drawHLine((int) (barWalker.x - 8), (int) (barWalker.y - 30), 20 - healthBarValue, 2);
			}
		}
	}

	public final void serialize(RecordSerializer serializer) {
		// Each call transfers its field in both directions, so the sequence of calls is the record
		// layout and reading only works with records written by the same sequence.
		super.serialize(serializer);
		mode = PathMode.fromId(serializer.transferInt(mode.getId()));
		direction = Direction.fromId(serializer.transferInt(direction.getId()));
		pathProgress = serializer.transferFloat(pathProgress);
		alpha = serializer.transferInt(alpha);
		frameTime = serializer.transferFloat(frameTime);
		fadeTimer = serializer.transferFloat(fadeTimer);
		health = serializer.transferFloat(health);
		healthScale = serializer.transferFloat(healthScale);
		flashTimer = serializer.transferFloat(flashTimer);
		stateTimer = serializer.transferFloat(stateTimer);
		waypointIndex = serializer.transferInt(waypointIndex);
		frameIndex = serializer.transferInt(frameIndex);
		lastCellIndex = serializer.transferInt(lastCellIndex);
		showHealthBar = serializer.transferBoolean(showHealthBar);
		flashingUp = serializer.transferBoolean(flashingUp);
		reversing = serializer.transferBoolean(reversing);
		looping = serializer.transferBoolean(looping);
		lastNode = serializer.transferInt(lastNode);
		animation = serializer.transferInt(animation);
		int size = serializer.transferInt(effects.size());
		// On reading, each effect is rebuilt and its origin looked up by templateIndex in the
		// projectile template list; on writing, each existing effect goes through the same
		// readFields call.
		if (serializer.reading) {
			for (int i = 0; i < size; i++) {
				Placement p = new Placement();
				p.readFields(serializer);
				p.origin = (ProjectileType) GameLevel.getProjectileTemplates().elementAt(p.templateIndex);
				effects.addElement(p);
			}
			firstUpdate = false;
		} else {
			for (int i = 0; i < effects.size(); i++) {
				Placement p = (Placement) effects.elementAt(i);
				p.readFields(serializer);
			}
		}
	}

	public final boolean computePosition(float deltaTime, Point result) {
		// Predicts the position after deltaTime using local copies, leaving pathProgress and
		// waypointIndex unchanged; returns false when dead or when the predicted index reaches 0,
		// and true otherwise, including when waypointIndex is out of range and result is left
		// untouched.
		if (health > 0) {
			int wpIndex = waypointIndex; // Grab the current waypoint

			if (waypointIndex >= 0 && waypointIndex < waypoints.size()) {
				float speedMultiplier = 1.0f;

				if (currentEffect != null) {
					// A slow effect value of 0.3 makes the multiplier 0.7.
					speedMultiplier = (1.0f - currentEffect.origin.getStep(currentEffect.techLevelIndex).value);
				}

				float progress = pathProgress + deltaTime * enemyType.speed * speedMultiplier;

				// loop through the paths waypoints until the
				// progress to next waypoint is less than 100%
				while (progress > 1.0) {
					progress -= 1.0f;
					wpIndex--;
				}

				if (wpIndex <= 0) {
					return false;
				}

				Point2 wp1 = (Point2) waypoints.elementAt(wpIndex);
				// Tile centre of the node: with tileWidth 16, offsetX 0 and node x 3, result.x =
				// 48 + 8 = 56; if the next node has x 4 and progress is 0.25, 4 is added, giving
				// 60.
				result.x = (wp1.x * map.tileWidth) + (map.tileWidth * 0.5f) + map.offsetX;
				result.y = (wp1.y * map.tileHeight) + (map.tileHeight * 0.5f) + map.offsetY;

				if (wpIndex - 1 >= 0) {
					Point2 wp0 = (Point2) waypoints.elementAt(wpIndex - 1);
					int index = map.tileIndex(wp0.x, wp0.y);
					Point2 pos_ = map.getTileCoords(index);

					result.x += (pos_.x - wp1.x) * (float) map.tileWidth * progress;
					result.y += (pos_.y - wp1.y) * (float) map.tileHeight * progress;
				}
			}
		} else {
			// if the enemy is dead, do not update the position.
			// just report where we are in the game world
			result.x = this.x;
			result.y = this.y;
			return false;
		}

		return true;
	}

	public final boolean update(float timeStep) {
		boolean doneRemoving_ = false;

		// Near-zero steps skip the whole update once an animation is set, returning false so the
		// walker is not removed.
		if (timeStep < 0.001f && animation != 99) {
			return false;
		}
		float scaledTime = timeStep;
		state = Faction.NONE;

		// Iterates backwards so that removing an effect does not shift unvisited ones; state is
		// rebuilt from the effects on every call, and each slow multiplies the time, so two slows
		// of 0.5 leave a quarter.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Placement effect = (Placement) effects.elementAt(i);
			Placement placement = effect;
			effect.offsetX -= timeStep;

			if (placement.origin.faction == Faction.SLOW) {
				currentEffect = placement;
				scaledTime *= 1.0f - placement.origin.getStep(placement.techLevelIndex).value;
				state = Faction.SLOW;
			} else if (placement.origin.faction == Faction.BLINK) {
				state = Faction.BLINK;
				stateTimer -= timeStep;

				while (stateTimer < 0.0f) {
					stateTimer += 0.2f;
				}
			}

			// An expiring slow also clears currentEffect and state, even when a slow visited
			// earlier in this loop had set them.
			if (placement.offsetX <= 0.0f) {
				if (placement.origin.faction == Faction.SLOW) {
					currentEffect = null;
					state = Faction.NONE;
				}

				effects.removeElement(placement);
			}
		}

		if (mode == PathMode.WALKING) {
			float step = scaledTime;
			PathWalker walker = this;
			float originalX = this.x;
			float originalY = this.y;

  		  	if (walker.health > 0) {
  		  		if (walker.waypointIndex >= 0 && walker.waypointIndex < walker.waypoints.size()) {
	  		  		Point2 currentNode;
	  		  		boolean reversePath = false;
  		  			int index;

  		  	        // While reversing, progress runs backwards until the node behind the walker is
  		  	        // the stored lastCellIndex cell again, at which point reversing ends.
  		  	        if (walker.reversing) {
  		  	            if (walker.waypointIndex > walker.waypoints.size() - 1) {
  		  	            	walker.waypointIndex = walker.waypoints.size() - 1;
  		  	            }

  		  	            if (walker.waypointIndex - 1 >= 0) {
  		  	                currentNode = (Point2) walker.waypoints.elementAt(walker.waypointIndex - 1);
  		  	                index = walker.map.tileIndex(currentNode.x, currentNode.y);

  		  	                if (index != walker.lastCellIndex) {
  		  	                	reversePath = true;
  		  	                } else {
  		  	                	walker.reversing = false;
  		  	                }
  		  	            }
  		  		   	}

  		  			walker.pathProgress += reversePath ? -step * walker.enemyType.speed : step * walker.enemyType.speed;

  		  			// For enemy types other than OFF, progress that drops below zero is mirrored
  		  			// back, so -0.2 becomes 0.2, and reversing stops.
  		  			if (walker.pathProgress < 0 && walker.enemyType.type != ToggleState.OFF) {
  		  				reversePath = false;
  		  				walker.pathProgress = -walker.pathProgress;
  		  				walker.reversing = false;
  		  			}

  		  			while (walker.pathProgress > 1.0) {
  		  				walker.pathProgress -= 1.0f;
  		  				walker.waypointIndex--;
  		  			}

  		  			// Reaching node 0 ends the path: the walker is marked DONE with zero health
  		  			// and passed to killEnemy, so the next update returns true for removal.
  		  			if (walker.waypointIndex <= 0) {
  		  				walker.waypointIndex = 0; // Clamp the waypoint index that it can not get a position beyond the last waypoint.
  		  				walker.mode = PathMode.DONE;
  		  				walker.health = 0.0f;
  		  				walker.map.killEnemy(walker);
  		  				walker.finished = false;
  		  			} else {
  		  				currentNode = (Point2) walker.waypoints.elementAt(walker.waypointIndex);
  		  				walker.tileIndex = walker.map.tileIndex(currentNode.x, currentNode.y);
  		  				walker.x = walker.map.tileWidth * currentNode.x + (walker.map.tileWidth >> 1) + walker.map.offsetX;
  		  				walker.y = walker.map.tileHeight * currentNode.y + (walker.map.tileHeight >> 1) + walker.map.offsetY;

  		  				if (walker.waypointIndex - 1 >= 0) {
  		  					Point2 previousNode;
  		  					int x__, y__;

  		  					// While reversing, the interpolation target is the stored
  		  					// lastCellIndex tile instead of the next waypoint.
  		  					if (!walker.reversing) {
  		  				        previousNode = (Point2) walker.waypoints.elementAt(walker.waypointIndex - 1);
  		  				        walker.lastCellIndex = walker.map.tileIndex(previousNode.x, previousNode.y);
							x__ = previousNode.x;
  		  				        y__ = previousNode.y;
  		  					} else {
  		  				        previousNode = walker.map.getTileCoords(walker.lastCellIndex);
  		  				        x__ = previousNode.x;
  		  				        y__ = previousNode.y;
  		  					}

  		  					float deltaX = (float) (x__ - currentNode.x) * (float) walker.map.tileWidth * walker.pathProgress;
  		  					float deltaY = (float) (y__ - currentNode.y) * (float) walker.map.tileHeight * walker.pathProgress;

  		  					// With axisLocked, only animation 1 moves along x and only animation 2
  		  					// along y; any other animation leaves the walker on the node centre.
  		  					if (walker.axisLocked) {
  		  						if (walker.animation == 1) {
  		  							walker.x += ((deltaX));
  		  						} else if (walker.animation == 2) {
  		  							walker.y += ((deltaY));
  		  						}
  		  					} else {
  		  						walker.x += (deltaX);
  		  						walker.y += (deltaY);
  		  					}

  		  					if (!walker.axisLocked) {
  		  						// Direction faces the node ahead, with x differences taking
  		  						// precedence over y; reversePath swaps each to its opposite.
  		  						if (x__ > currentNode.x) {
  		  							walker.direction = !reversePath ? Direction.RIGHT : Direction.LEFT;
  		  						} else if (x__ < currentNode.x) {
  		  							walker.direction = !reversePath ? Direction.LEFT : Direction.RIGHT;
  		  						} else if (y__ > currentNode.y) {
  		  							walker.direction = !reversePath ? Direction.DOWN : Direction.UP;
  		  						} else {
  		  							walker.direction = !reversePath ? Direction.UP : Direction.DOWN;
  		  						}
  		  					}
  		  				}
  		  			}
	  		  	}
  		  	} else {
  		  		// Health at or below zero switches the mode to DYING at once, so the release,
  		  		// resource gain and addGold run a single time; resources count five times over
  		  		// when GameConfig.showFps is set.
  		  		walker.mode = PathMode.DYING;
  		  		walker.map.releaseEnemy(walker);

              if (GameConfig.showFps) {
                  walker.map.playerState.y += walker.enemyType.resources * 5;
              } else {
                  walker.map.playerState.y += walker.enemyType.resources;
              }
  		  		walker.map.addGold(walker.enemyType.score);
  		  	}
  		  	
  		  	if (!walker.axisLocked) {
	  		  	// Walking animations follow direction: 0 up, 1 right, 2 down, 3 left, or 1 for
	  		  	// left on horizontally mirrored types, which render then flips.
	  		  	if (Direction.UP.getId() == walker.direction.getId()) {
	  		  		walker.animation = 0;
	  		  	} else if (Direction.RIGHT.getId() == walker.direction.getId()) {
	  		  		walker.animation = 1;
	  		  	} else if (Direction.DOWN.getId() == walker.direction.getId()) {
	  		  		walker.animation = 2;
	  		  	} else if (Direction.LEFT.getId() == walker.direction.getId()) {
	  		  		walker.animation = walker.enemyType.mirrorHorizontal ? 1 : 3;
	  		  	}
  		  	} else {
  		  		// For OFF types, the axis that the locked animation does not move along is
  		  		// restored to its value from before this update.
  		  		if (walker.enemyType.type ==  ToggleState.OFF) {
  		  			if (walker.animation == 1) {
  		  				walker.y = originalY;
  		  			} else if (walker.animation == 2) {
  		  				walker.x = originalX;
  		  			}
  		  		}
  		  	}
  		  	
  		  	// OFF types lock after their first walking update, which freezes the animation chosen
  		  	// on that update.
  		  	if (walker.enemyType.type ==  ToggleState.OFF) {
  		  		walker.axisLocked = true;
  		  	}

		} else if (mode == PathMode.DYING) {
			float step = scaledTime;
			PathWalker walker = this;
			walker.looping = false;

				// Death animations 4 to 7 follow direction, with 5 standing in for left on
				// mirrored types and for any animation that is missing or has no frames.
				if (walker.direction == Direction.UP) {
				walker.animation = 4;
			} else if (walker.direction == Direction.RIGHT) {
				walker.animation = 5;
			} else if (walker.direction == Direction.DOWN) {
				walker.animation = 6;
			} else if (walker.direction == Direction.LEFT) {
				walker.animation = walker.enemyType.mirrorHorizontal ? 5 : 7;
			}

			// the enemy has died, so we need to do a death animation
			if (walker.lastAnimation != walker.animation) {
				AnimationController anim = walker.animator;

					if (!anim.owner.hasAnimation(walker.animation)) {
					walker.animation = 5;
				}
			}
	
			int frameCount;
			if ((frameCount = walker.animator.getFrameCount(walker.animation)) == 0) {
				walker.animation = 5;
				frameCount = walker.animator.getFrameCount(walker.animation);
			}

			// frameIndex is advanced by render, so fading starts only once render reaches the last
			// frame; fadeTimer starts at 3, so the last frame holds for two units of time before
			// alpha drops, 0.5 giving alpha 127.
			if (walker.frameIndex == frameCount - 1) {
				walker.fadeTimer -= step;

				if (walker.fadeTimer < 1.0f) {
					walker.fadeTimer = Math.max(walker.fadeTimer, 0.0f);
					walker.alpha = (int) (255 * walker.fadeTimer);
				}
			}

			// With 8 frames, animHalfway is set from frame 4 onwards.
			if (walker.frameIndex >= frameCount / 2 && walker.enemyType.type !=  ToggleState.OFF) {
				walker.animHalfway = true;
			}
			// Becomes true once the fade has run out, telling the caller to remove the walker.
			doneRemoving_ = walker.fadeTimer <= 0;
		} else if (mode == PathMode.DONE) {
			doneRemoving_ = true;
		}

		return doneRemoving_;
	}
}
