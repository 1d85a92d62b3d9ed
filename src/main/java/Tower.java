import java.util.Vector;

/**
 * An interactive structure placed on the map that attacks enemies within range.
 *
 * Each tower has a {@link TowerType} definition and an active {@link TechLevel}
 * that determines its range, fire rate, and damage.  The tower cycles through
 * three {@link #state} values:
 * <ol>
 *   <li>{@link #IDLE} -- scanning for a target each frame.
 *   <li>{@link #FIRING} -- attacking or reloading the current target.
 *   <li>{@link #UPGRADING} -- a brief state while the tower transitions to a
 *       higher tech level.
 * </ol>
 *
 * Orientation is snapped to one of twelve 30-degree frames.  When
 * {@link TowerType#mirrorHorizontal} is true, frames past 6 are drawn as
 * mirrored copies of the frames on the other side.
 *
 * @see TechLevel
 * @see TowerType
 * @see Projectile
 */
public final class Tower extends Entity {
    // ---- State constants ----

    /** No target -- scanning for enemies. */
    static final int IDLE = 0;

    /** Has a target -- rotating, reloading, or firing. */
    static final int FIRING = 1;

    /** Transitioning to the next tech level; one-frame transient state. */
    private static final int UPGRADING = 2;

    // ---- Core references ----

    private GameLevel world;
    /**
     * Refilled by every findTarget() call with all living enemies inside the range ring.
     */
    private Vector targets;
    private PathWalker target;
    TowerType towerClass;
    TechLevel techLevel;
    /**
     * A value of 0 means no target. It is set by syncState and resolved by restoreTarget.
     */
    private int savedTargetId;
    private int state;

    // ---- Targeting ----

    private boolean hasTarget;
    /**
     * Seconds until the next shot may fire. update() never lets it go below 0.
     */
    private float reload;
    /**
     * Body facing in degrees, kept in [0, 360).
     */
    private float angle;
    /**
     * Counts down in render(). While it exceeds half the display duration, the firing sprite is
     * drawn.
     */
    private float cooldown;
    private int fireCount;
    private boolean wasFiring;

    // ---- Upgrade ----

    int techLevelIndex;
    /**
     * This is 0..11, or 0..6 after mirroring. For non-turning projectile towers, render()
     * overwrites it with the animation frame.
     */
    private int frame;
    private int rawFrame;
    private int aimFrame;
    private int mirrored;
    private Color tint;
    /**
     * Aim direction used instead of angle by towers whose turnSpeed is at most 0.001.
     */
    private float aimAngle;
    private float animTime;
    private int frameIndex;

    // ---- Lifecycle flags ----

    boolean active;
    boolean finished;
    private boolean disabled;

    /**
     * Creates a tower of the given type, initializes empty collections, sets
     * default rotation, tint, and loads the starting tech level.
     */
    public Tower(TowerType towerClass_, GameLevel world_) {
        super(towerClass_);

        towerClass = towerClass_;
        world = world_;
        target = null;
        targets = new Vector();
        techLevelIndex = 0;
        state = IDLE;
        fireCount = 0;
        mirrored = 0;
        aimAngle = 180.0f;
        angle = 180.0f;
        frame = 0;
        aimFrame = 0;
        rawFrame = 0;
        cooldown = 0.0f;
        animTime = 0.0f;
        frameIndex = 0;
        wasFiring = false;
        tint = new Color();
        tint.setAlpha(255);
        tint.setRed(255);
        tint.setGreen(255);
        active = false;
        finished = false;
        disabled = false;
        mSpeed = DEFAULT_SPEED;

        // updateFrame reads only angle and towerClass, so it may run before techLevel is set.
        // Angle 180 gives frame 6, which is not mirrored.
        updateFrame();
        // Every tower type needs at least one tech level.
        techLevel = (TechLevel) towerClass.levels.elementAt(techLevelIndex);

        // A non-turning tower counts as already aimed. A turning tower must rotate onto its target
        // before hasTarget becomes true.
        hasTarget = techLevel.turnSpeed > 0.001f ? false : true;
    }

    /**
     * Scans all enemies and returns the one with the lowest health within
     * range.
     *
     * Side-effect: populates {@link #targets} with every enemy that passed
     * the range check.
     *
     * For projectiles of kind 2, an enemy whose predicted position lies
     * outside the range ring (widened by the splash radius less 8) is
     * skipped as a candidate.
     */
    public final PathWalker findTarget() {
        float lowestHealth = Float.MAX_VALUE;
        PathWalker bestTarget = null;

        // The list holds only this scan's results.
        targets.removeAllElements();

        for (int i = 0; i < world.enemies.size(); i++) {
            PathWalker enemy = (PathWalker) world.enemies.elementAt(i);

            if (enemy.health <= 0.0f) {
                continue;
            }

            float dx = enemy.x - x;
            float dy = enemy.y - y;
            float distSq = dx * dx + dy * dy;

            // Squared distances avoid a square root here. Both range bounds are inclusive.
            if (distSq > techLevel.attackRadiusSq || distSq < techLevel.minAttackRadiusSq) {
                continue;
            }

            // Enemies are added before the health and landing checks, so targets can hold enemies
            // that are never chosen as the best target.
            targets.addElement(enemy);

            // Ties keep the earlier enemy. The cheaper health test also runs before the costlier
            // landing prediction.
            if (enemy.health >= lowestHealth) {
                continue;
            }

            if (techLevel.projectileClass != null
                    && techLevel.projectileClass.kind == 2) {
                float totalOffset = techLevel.projectileClass.spawnOffset
                        + techLevel.fireOffset;
                Point landingPos = new Point();
                enemy.computePosition(totalOffset, landingPos);

                // Splash widens the allowed landing ring by splashRadius - 8. With splash 40 the
                // widening is 32, and any splash below 8 adds nothing.
                float dzRadius = Math.max(techLevel.splashRadius
                        - 8.0f, 0.0f);

                float landDx = landingPos.x - x;
                float landDy = landingPos.y - y;
                float landDist = MathUtil.sqrtFast(landDx * landDx + landDy * landDy);

                // With attackRadius 100, minAttackRadius 20 and splash 40, a landing point is
                // accepted anywhere from 0 to 132 from the tower.
                if (landDist > techLevel.attackRadius + dzRadius
                        || landDist < techLevel.minAttackRadius - dzRadius) {
                    continue;
                }
            }

            lowestHealth = enemy.health;
            bestTarget = enemy;
        }

        return bestTarget;
    }

    // ---- Frame / angle helpers ----

    /**
     * Snaps {@link #angle} to the nearest 30-degree increment, converts it to
     * a frame index in [0, 12), stores the unmirrored index in
     * {@link #rawFrame}, and applies horizontal mirroring if the tower type
     * requires it (only frames greater than 6 are mirrored).
     */
    private void updateFrame() {
        frame = (int) angle;
        // The angle is rounded to the nearest 30 degrees, with values from 345 up wrapping to 0.
        // For example, 200 becomes 215 / 30 = 7, then 210, then frame 7.
        frame = (frame + 15) / 30 * 30 % 360;
        frame /= 30;
        rawFrame = frame;

        // Frames 7..11 map to 5..1, so a mirrored type needs only frames 0..6. Frames 0 and 6 are
        // never flipped.
        if (towerClass.mirrorHorizontal && frame > 6) {
            mirrored = 1;
            frame = 6 - (frame - 6);
        } else {
            mirrored = 0;
        }
    }

    /**
     * Computes the angle from this tower to the given enemy in degrees,
     * measured relative to the reference vector returned by
     * {@link Vector2#getInstance()}.
     *
     * @return Integer degrees in [0, 360).
     */
    private int angleTo(PathWalker enemy) {
        Point enemyPos = new Point();
        enemyPos.x = enemy.x;
        enemyPos.y = enemy.y;

        Vector2 toTarget = new Vector2();
        toTarget.x = enemyPos.x - x;
        toTarget.y = enemyPos.y - y;
        toTarget.normalizeAndGetLength();

        float rawAngle = toTarget.angleTo(Vector2.getInstance());

        if (toTarget.isLeftOf(Vector2.getInstance())) {
            // Radians are used here, and 6.28 approximates a full turn. Vectors on the left side
            // are folded into the upper half of the range.
            rawAngle = 6.28f - rawAngle;
        }

        // 57.29578 converts radians to degrees, and the cast truncates. For example, 1.5708 rad
        // gives 90.
        return (int) (rawAngle * 57.29578f);
    }

    // ---- Upgrading ----

    /**
     * Tries to upgrade to the next tech level if it exists and the player can
     * afford the cost.  On success, deducts gold (unless fullscreen mode) and
     * enters {@link #UPGRADING} state.
     *
     * @return {@code true} if the upgrade was initiated.
     */
    public final synchronized boolean tryUpgrade() {
        // At the last tech level this returns false and changes nothing.
        if (techLevelIndex + 1 < towerClass.levels.size()) {
            TechLevel nextLevel = (TechLevel) towerClass.levels
                    .elementAt(techLevelIndex + 1);

            // playerState.y is compared with >=, so exactly enough gold is sufficient.
            if (world.playerState.y >= nextLevel.cost) {
                int cost = nextLevel.cost;

                if (!GameConfig.fullscreen) {
                    world.playerState.y -= cost;
                }

                if (state == FIRING) {
                    target = null;
                }

                state = UPGRADING;
                // update(0) runs the UPGRADING branch at once, which ignores deltaTime. The index
                // is raised and the state is IDLE again before this method returns.
                update(0.0f);

                return true;
            }
        }

        return false;
    }

    // ---- Firing ----

    /**
     * Spawns a projectile from the tower muzzle toward the current target.
     *
     * For projectiles of kind 2 the aim point is the target's predicted
     * position, clamped to the tech level's min/max range around the tower.
     * For all other kinds the projectile is directed at the current target
     * walker.
     *
     * The projectile starts at the muzzle point taken from the "attack01"
     * animation frame, except for tower type 2, whose projectiles start at
     * the tower's own position with a frame chosen from the facing.
     */
    private synchronized void fireProjectile() {
        Point muzzleOffset = new Point();

        // The muzzle point comes from "attack01" at index 13 + level, with index 10 + level as the
        // fallback.
        boolean hasAttackAnim = ((ActorBinding) binding).actor.getFramePoint("attack01",
                13 + techLevelIndex, frame,
                muzzleOffset);

        if (!hasAttackAnim) {
            ((ActorBinding) binding).actor.getFramePoint("attack01",
                    10 + techLevelIndex, frame, muzzleOffset);
        }

        // A mirrored sprite needs the muzzle's x offset flipped to match the drawing.
        if (mirrored == 1) {
            muzzleOffset.x = -muzzleOffset.x;
        }

        Projectile proj;

        if (techLevel.projectileClass.kind == 2) {
            Point landingPos = new Point();
            float totalOffset = techLevel.projectileClass.spawnOffset
                    + techLevel.fireOffset;

            target.computePosition(totalOffset, landingPos);

            Vector2 landingVec = new Vector2(landingPos.x, landingPos.y);
            // clampedDest is the same object as landingVec. The point is made tower-relative,
            // clamped to the range ring, then moved back to world space. For example, a tower at
            // (100,100), a landing at (250,100) and an attackRadius of 100 give a destination of
            // (200,100).
            Vector2 clampedDest = landingVec;

            landingVec.x -= x;
            landingVec.y -= y;
            clampedDest.clamp(techLevel.minAttackRadius, techLevel.attackRadius);
            clampedDest.x += x;
            clampedDest.y += y;

            proj = new Projectile(techLevel.projectileClass, world, this,
                    clampedDest);
        } else if (towerClass.type == 2) {
            proj = new Projectile(techLevel.projectileClass, world, this, target);

            // The twelve unmirrored facings are folded into eight projectile frames: 0→0, 1-2→1,
            // 3→2, 4-5→3, 6→4, 7-8→5, 9→6 and 10-11→7.
            switch (rawFrame) {
                case 0:
                    proj.setFrameOverride(rawFrame, 0);
                    break;
                case 1:
                case 2:
                    proj.setFrameOverride(1, 0);
                    break;
                case 3:
                    proj.setFrameOverride(2, 0);
                    break;
                case 4:
                case 5:
                    proj.setFrameOverride(3, 0);
                    break;
                case 6:
                    proj.setFrameOverride(4, 0);
                    break;
                case 7:
                case 8:
                    proj.setFrameOverride(5, 0);
                    break;
                case 9:
                    proj.setFrameOverride(6, 0);
                    break;
                case 10:
                case 11:
                    proj.setFrameOverride(7, 0);
                    break;
                default:
                    proj.setFrameOverride(0, 0);
                    break;
            }

            // Type-2 projectiles start at the tower centre. The early return skips the muzzle
            // offset.
            proj.x = x;
            proj.y = y;
            world.addProjectile(proj);
            return;
        } else {
            proj = new Projectile(techLevel.projectileClass, world, this, target);
        }

        proj.x = x + muzzleOffset.x;
        proj.y = y + muzzleOffset.y;
        world.addProjectile(proj);
    }

    // ---- Animation ----

    /**
     * Advances the frame counter for the given animation index based on
     * elapsed time and the animation's per-frame scale.
     *
     * @param animIndex Index into the animation controller.
     * @param dt Delta time in seconds.
     * @param loop If {@code true}, wraps frameIndex modulo frame count.
     *             If {@code false}, clamps to last frame and signals completion.
     * @return {@code true} if a non-looping animation just completed its final
     *         frame.
     */
    private boolean advanceAnimation(int animIndex, float dt, boolean loop) {
        int numFrames = super.animator.getFrameCount(animIndex);
        AnimationSet anim = super.animator.getAnimation(animIndex);

        animTime += dt;

        // A large dt advances several frames at once. anim.scale must be positive or this loop
        // never ends.
        while (animTime >= anim.scale) {
            animTime -= anim.scale;
            frameIndex++;
        }

        boolean animComplete = false;

        if (loop) {
            // numFrames must be non-zero.
            frameIndex %= numFrames;
        } else if (frameIndex >= numFrames) {
            // On completion frameIndex is reset straight to 0. With 4 frames, reaching index 4
            // returns true and leaves frameIndex at 0.
            frameIndex = numFrames - 1;
            animComplete = true;
            animTime = 0.0f;
            frameIndex = 0;
        }

        return animComplete;
    }

    // ---- Render ----

    /**
     * Renders the tower at its current position, frame, and tint.
     *
     * <p>The fire-animation sprite is drawn while the current cooldown exceeds
     * half the fire interval, otherwise the base sprite.  Towers with a
     * projectile, no turn speed and no projectile fire delay also advance
     * their own frame animation here.
     *
     * <p>The effective fire interval is twice the projectile's fire delay or
     * twice the tech level's fire display value; when that is near zero,
     * {@link TechLevel#fireInterval} is used instead.
     */
    public final void render(OffsetRenderer renderer, float deltaTime) {
        try {
            // cooldown goes negative between shots. attackTarget restarts it only once it is below
            // 0.001.
            cooldown -= deltaTime;

            float fireInterval;

            if (techLevel.projectileClass != null) {
                // The display duration is twice the delay. A fireDelay of 0.2 s gives 0.4 s, with
                // the firing sprite shown while cooldown exceeds 0.2.
                fireInterval = techLevel.projectileClass.fireDelay * 2.0f;
            } else {
                fireInterval = techLevel.fireDisplay * 2.0f;
            }

            if (fireInterval < 0.001f) {
                fireInterval = techLevel.fireInterval;
            }

            // Only fixed, instant-fire projectile towers animate their frame here. All others keep
            // the facing frame from updateFrame.
            if (techLevel.projectileClass != null
                    && techLevel.turnSpeed == 0.0f
                    && techLevel.projectileClass.fireDelay < 0.001f) {
                if (cooldown > fireInterval * 0.5f) {
                    boolean animFinished = advanceAnimation(
                            towerClass.getSpriteIndex(techLevelIndex),
                            deltaTime, false);
                    frame = frameIndex;

                    // Zeroing cooldown switches back to the base sprite once the one-shot
                    // animation has played.
                    if (animFinished) {
                        animTime = 0.0f;
                        frameIndex = 0;
                        cooldown = 0.0f;
                    }
                } else {
                    advanceAnimation(
                            TowerType.offsetIndex(techLevelIndex), deltaTime, true);
                    frame = frameIndex;
                }
            }

            if (cooldown > fireInterval * 0.5f) {
                int sprite = towerClass.getSpriteIndex(techLevelIndex);
                super.animator.draw(renderer, sprite, frame, tint,
                        x, y, 0.0f, 1.0f, true, mirrored);
            } else {
                int sprite = TowerType.offsetIndex(techLevelIndex);
                super.animator.draw(renderer, sprite, frame, tint,
                        x, y, 0.0f, 1.0f, false, mirrored);
            }
        } catch (NullPointerException e) {
            System.out.println("***************************************************");
            System.out.println("Tower.renderWithElapsedTime: NULL POINTER EXCEPTION");
            System.out.println(":: Error: " + e.getMessage());
            System.out.println(":: mAnimationController = " + super.animator);
            System.out.println(":: mTowerClass = " + towerClass);
            System.out.println(":: mTechLevel = " + techLevel);
            System.out.println(":: mTechLevel.mProjectileClass = "
                    + techLevel.projectileClass);
            System.out.println(":: mTechLevel.mFireDisplay = "
                    + techLevel.fireDisplay);
            e.printStackTrace();
            return;
        } catch (Exception e) {
            // Any other exception skips this tower's draw for the frame without logging.
            return;
        }
    }

    // ---- Save / Restore ----

    /**
     * After loading a save state, resolves the deserialized target ID back to
     * the actual {@link PathWalker} object in the collection.
     */
    public final void restoreTarget(Vector vector) {
        // If the id is not found, target is left as it was. The loop does not stop early, so the
        // last match wins.
        if (savedTargetId != 0) {
            for (int i = 0; i < vector.size(); i++) {
                PathWalker pw = (PathWalker) vector.elementAt(i);

                if (pw.id == savedTargetId) {
                    target = pw;
                }
            }
        }
    }

    /**
     * Serializes or deserializes the tower state for save/load.  The target
     * reference is stored as an ID integer; see
     * {@link #restoreTarget(Vector)} for the fix-up step.
     */
    public final void syncState(RecordSerializer s) {
        super.serialize(s);

        // The order of these transfer calls defines the record layout. Reading and writing must
        // stay in the same order.
        state = s.transferInt(state);
        cooldown = s.transferFloat(cooldown);
        angle = s.transferFloat(angle);
        techLevelIndex = s.transferInt(techLevelIndex);
        wasFiring = s.transferBoolean(wasFiring);
        hasTarget = s.transferBoolean(hasTarget);
        reload = s.transferFloat(reload);
        finished = s.transferBoolean(finished);
        active = s.transferBoolean(active);
        // When writing, the target's id is stored. When reading, target itself is untouched and
        // restoreTarget resolves it after the enemies are loaded.
        savedTargetId = s.transferInt(target != null ? ((Entity) target).id : 0);

        if (s.reading) {
            // Only the index is stored, so techLevel is looked up again. The index must be within
            // levels.
            techLevel = (TechLevel) towerClass.levels.elementAt(techLevelIndex);
        }
    }

    /** Sets the colour tint applied to the tower sprite (alpha is always 255; the last argument is ignored). */
    public final void setTint(int alpha, int r, int g, int b) {
        tint.setAlpha(255);
        tint.setRed(r);
        tint.setGreen(g);
    }

    // ---- Attack logic ----

    /**
     * Core combat tick: validates the target is still alive and in range,
     * rotates the tower toward it, checks the landing range for projectiles
     * of kind 2, and fires once the reload has run out.
     *
     * If the target is dead, out of range, or its predicted landing point is
     * unusable, the tower resets to {@link #IDLE} state.
     *
     * <p>Firing happens only while {@link #hasTarget} is set and the reload
     * is spent: either a projectile is spawned, or instant damage (with
     * optional splash) is applied to the target.
     */
    private synchronized void attackTarget(float deltaTime) {
        try {
            boolean outOfRange = false;

            // A null or dead target sends the tower back to IDLE at the end of this method.
            if (target != null && target.health > 0.0f) {
                Point enemyLanding = new Point();

                float dx = target.x - x;
                float dy = target.y - y;
                float dist = MathUtil.sqrtFast(dx * dx + dy * dy);

                if (dist <= techLevel.attackRadius && dist >= techLevel.minAttackRadius) {
                    if (techLevel.turnSpeed > 0.001f) {
                        rotateTowardTarget(deltaTime);
                    }

                    if (techLevel.projectileClass != null) {
                        if (techLevel.projectileClass.kind == 2) {
                            float totalOffset = techLevel.projectileClass.spawnOffset
                                    + techLevel.fireOffset;
                            // A failed prediction, or a landing outside the widened ring, drops
                            // the target.
                            boolean landingOk = target.computePosition(totalOffset, enemyLanding);

                            if (!landingOk) {
                                outOfRange = true;
                            }

                            float dzRadius = Math.max(techLevel.splashRadius - 8.0f, 0.0f);

                            float byX = enemyLanding.x - x;
                            float byY = enemyLanding.y - y;
                            float landDist = MathUtil.sqrtFast(byX * byX + byY * byY);

                            if (landDist > techLevel.attackRadius + dzRadius
                                    || landDist < techLevel.minAttackRadius - dzRadius) {
                                outOfRange = true;
                            }
                        }
                    }

                    // A shot needs the tower aimed, the reload spent and the landing usable. The
                    // reload then restarts at the full fireInterval.
                    if (hasTarget && reload <= 0.001f && !outOfRange) {
                        reload = techLevel.fireInterval;

                        float effectiveFireDelay;
                        if (techLevel.projectileClass != null) {
                            effectiveFireDelay = techLevel.projectileClass.fireDelay;
                        } else {
                            effectiveFireDelay = techLevel.fireDisplay;
                        }

                        // A positive delay shorter than one tick is raised to the tick length. For
                        // example, 0.01 at dt 0.033 becomes 0.033, giving a display of 0.066 s.
                        if (effectiveFireDelay <= 0.0f || effectiveFireDelay >= deltaTime) {
                            // valid
                        } else {
                            effectiveFireDelay = deltaTime;
                        }

                        float displayDuration = 2.0f * effectiveFireDelay;

                        // The firing display restarts only after the previous one has run out.
                        if (cooldown < 0.001f) {
                            cooldown = (displayDuration > 0.001f)
                                    ? displayDuration
                                    : techLevel.fireInterval;

                            animTime = 0.0f;
                            frameIndex = 0;
                        }

                        if (techLevel.projectileClass != null) {
                            fireProjectile();
                        } else {
                            // The roll is truncated to a whole number before scaling.
                            float rolledDamage = (int) MathUtil.randomRange(
                                    techLevel.minDamage,
                                    techLevel.maxDamage + 1.0f);

                            // Instant damage is per second. A roll of 30 at dt 0.05 deals 1.5 this
                            // tick.
                            float damage = rolledDamage * deltaTime;

                            if (techLevel.splashFactor > 0.0f) {
                                for (int i = 0; i < world.enemies.size(); i++) {
                                    PathWalker enemy = (PathWalker) world.enemies.elementAt(i);

                                    // Splash is measured from the target, not the tower. The
                                    // target itself is skipped here and takes full damage below.
                                    if (enemy != target) {
                                        float sdx = target.x - enemy.x;
                                        float sdy = target.y - enemy.y;
                                        float sd = MathUtil.sqrtFast(sdx * sdx + sdy * sdy);

                                        if (sd <= techLevel.splashRadius) {
                                            // An enemy within splashRadius takes the scaled share,
                                            // for example 1.5 × 0.5 = 0.75.
                                            enemy.health -= damage * techLevel.splashFactor;
                                            enemy.showHealthBar = true;
                                        }
                                    }
                                }
                            }

                            target.health -= damage;
                            target.showHealthBar = true;
                        }
                    }
                } else {
                    outOfRange = true;
                }
            } else {
                outOfRange = true;
            }

            if (outOfRange) {
                target = null;
                state = IDLE;
                // Resets the aimed flag by the same rule as the constructor.
                hasTarget = techLevel.turnSpeed > 0.001f ? false : true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    // ---- Rotation ----

    /**
     * Rotates the tower's angle toward the current target by at most one
     * time-step of turn speed, taking the shorter way round, and sets
     * {@link #hasTarget} when within half the aim tolerance.
     *
     * <p>The "reversAngle" flag is true when the angle should increase.
     */
    private synchronized void rotateTowardTarget(float deltaTime) {
        float targetAngle = angleTo(target);
        float delta = targetAngle - angle;

        // Aim is judged before this step's rotation. An aimTolerance of 20 accepts a delta within
        // ±10 degrees.
        hasTarget = Math.abs(delta) <= techLevel.aimTolerance * 0.5f ? true : false;

        boolean reversAngle = delta >= 0.0f;

        // A delta beyond ±180 turns the other way, which is shorter. For example, +300 becomes a
        // turn that decreases the angle.
        if (delta > 180.0f || delta < -180.0f) {
            reversAngle = !reversAngle;
        }

        float maxStep = techLevel.turnSpeed * deltaTime;

        // The angle snaps to the target when one step would reach or overshoot it.
        if (maxStep < Math.abs(delta)) {
            if (reversAngle) {
                angle += maxStep;
            } else {
                angle -= maxStep;
            }
        } else {
            angle = targetAngle;
        }

        angle = MathUtil.wrapValue(angle, 0.0f, 360.0f);
    }

    // ---- Main update ----

    /**
     * Per-frame update.
     *
     * <p>State transitions:
     * <ul>
     *   <li>{@link #FIRING} -- attack the current target.</li>
     *   <li>{@link #UPGRADING} -- advance to the next tech level and return to
     *       {@link #IDLE}.</li>
     *   <li>{@link #IDLE} -- search for a new target.  When a target is found,
     *       rotate toward it; if aimed at the target, transition to
     *       {@code FIRING}.</li>
     * </ul>
     *
     * @param deltaTime Delta time in seconds between this update and the last.
     * @return the {@link #finished} flag.
     */
    public final boolean update(float deltaTime) {
        reload -= deltaTime;
        // reload is floored at 0 so a long idle period cannot bank several shots.
        reload = Math.max(reload, 0.0f);

        // active becomes true only on a real tick. The update(0) call from tryUpgrade leaves it
        // unchanged.
        if (deltaTime > 0.001f) {
            active = true;
        }

        // Type 4 derives aimFrame from aimAngle with the same 30-degree rounding, and frame and
        // mirrored are not refreshed.
        if (towerClass.type == 4) {
            aimFrame = (int) aimAngle;
            aimFrame = (aimFrame + 15) / 30 * 30 % 360;
            aimFrame /= 30;
        } else {
            updateFrame();
        }

        if (state == FIRING) {
            // Attacks run only on real ticks, so a zero-dt call never fires.
            if (deltaTime > 0.001f) {
                attackTarget(deltaTime);
            }
        } else if (state == UPGRADING) {
            // The bounds were already checked by tryUpgrade before this state was set.
            techLevelIndex++;
            techLevel = (TechLevel) towerClass.levels.elementAt(techLevelIndex);
            state = IDLE;
        } else if (state == IDLE && deltaTime > 0.001f) {
            PathWalker found = findTarget();

            if (found != null) {
                target = found;

                // Turning towers rotate the body. The others turn aimAngle at a fixed 310 degrees
                // per second, which is 31 degrees at dt 0.1.
                if (techLevel.turnSpeed > 0.001f) {
                    rotateTowardTarget(deltaTime);
                } else {
                    float delta = angleTo(target) - aimAngle;

                    hasTarget = Math.abs(delta) <= techLevel.aimTolerance * 0.5f
                            ? true
                            : false;

                    boolean reversAngle = delta >= 0.0f;

                    if (delta > 180.0f || delta < -180.0f) {
                        reversAngle = !reversAngle;
                    }

                    float maxStep = 310.0f * deltaTime;

                    if (maxStep < Math.abs(delta)) {
                        if (reversAngle) {
                            aimAngle += maxStep;
                        } else {
                            aimAngle -= maxStep;
                        }
                    } else {
                        aimAngle = angleTo(target);
                    }

                    aimAngle = MathUtil.wrapValue(aimAngle, 0.0f, 360.0f);
                }

                if (hasTarget) {
                    state = FIRING;
                } else {
                    // An unaimed target is dropped and re-chosen on the next tick. Rotation
                    // progress persists in angle or aimAngle.
                    target = null;
                }
            }
        }

        return finished;
    }
}
