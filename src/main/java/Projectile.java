public final class Projectile
extends Entity {
    ProjectileType definition;
    private GameLevel level;
    int targetIndex;
    int ownerIndex;
    private float scale;
    private float bobOffset;
    private boolean launched;
    private Vector2 velocity;
    private Vector2 targetPoint;
    Tower owner;
    PathWalker target;
    private float lifetime;
    private float frameTimer;
    private float delayTimer;
    private float startDelay;
    private float elapsed;
    private float spinSpeed;
    private float jitterX;
    private float jitterY;
    private int frame;
    private boolean hasHit;
    private boolean done;
    private boolean overridden;
    private int overrideValue;
    private Toggle shotState = null;
    private Point2 boxTopLeft = new Point2();
    private Point2 boxBottomLeft = new Point2();
    private Point2 boxTopRight = new Point2();
    private Point2 boxBottomRight = new Point2();
    private Point2 prevPoint = new Point2();
    private Point2 currPoint = new Point2();
    private Point2 hitPoint = new Point2();

    private Projectile(ProjectileType pt, GameLevel gl, Tower tw) {
        super(pt);
        this.shotState = null;
        if (pt.name.compareTo("projectile_flame") == 0) {
            this.jitterX = 5.0f - 10.0f * GameLevel.random.nextFloat();
            this.jitterY = 5.0f - 10.0f * GameLevel.random.nextFloat();
        }
        this.definition = pt;
        this.level = gl;
        this.frameTimer = 0.0f;
        this.elapsed = 0.0f;
        this.lifetime = pt.lifetime;
        this.frame = 0;
        this.owner = tw;
        if (this.owner != null) {
            this.x = this.owner.x;
            this.y = this.owner.y;
        }
        this.prevPoint.x = (int)this.x;
        this.prevPoint.y = (int)this.y;
        this.hasHit = false;
        this.done = false;
        this.launched = false;
        this.target = null;
        this.targetPoint = null;
        this.delayTimer = 0.0f;
        this.bobOffset = 0.0f;
        this.scale = 1.0f;
        this.spinSpeed = MathUtil.randomRange(this.definition.startX, this.definition.startY);
        this.velocity = new Vector2();
        this.overridden = false;
        System.currentTimeMillis();
        this.shotState = null;
        if (this.owner != null) {
            this.startDelay = tw.techLevel.fireOffset;
        }
    }

    public Projectile(ProjectileType pt, GameLevel gl, Tower ow, PathWalker tgt) {
        this(pt, gl, ow);
        this.target = tgt;
        this.overridden = false;
        this.shotState = new Toggle();
    }

    public Projectile(ProjectileType pt, GameLevel gl, Tower tw, Vector2 tp) {
        this(pt, gl, tw);
        this.targetPoint = tp;
        this.overridden = false;
        this.shotState = new Toggle();
    }

    /**
     * Damage is rolled once and shared: the direct hit takes all of it and each splashed enemy
     * takes damage × splashFactor, e.g. 20 × 0.5 = 10. Requires a non-null owner.
     */
    private void applyHit(PathWalker hitTarget) {
        float damage = MathUtil.randomRange(this.owner.techLevel.minDamage, this.owner.techLevel.maxDamage);
        if (this.owner.techLevel.splashFactor > 0.001f) {
            for (int i = 0; i < this.level.enemies.size(); ++i) {
                float deltaX;
                PathWalker enemy = (PathWalker)this.level.enemies.elementAt(i);
                // Splash is centred on the projectile, skips the direct target and enemies already
                // below zero health, and compares squared distances to avoid a square root.
                if (enemy == hitTarget || enemy.health < 0.0f || (deltaX = this.x - enemy.x) * deltaX + ((deltaX = this.y - enemy.y) * deltaX) > this.owner.techLevel.splashRadius * this.owner.techLevel.splashRadius) continue;
                enemy.health -= damage * this.owner.techLevel.splashFactor;
                enemy.showHealthBar = true;
            }
        }
        // Set before the null check, so a hit with no target still counts as a hit.
        this.hasHit = true;
        if (hitTarget != null) {
            hitTarget.health -= damage;
            hitTarget.showHealthBar = true;
            if (this.definition.faction != Faction.NONE) {
                int index;
                boolean match = false;
                for (index = 0; index < hitTarget.enemyType.entries.size(); ++index) {
                    if (hitTarget.enemyType.entries.elementAt(index) == this.definition.faction) {
                        match = true;
                    }
                }
                // The faction effect is attached only when the target's type does not list this
                // faction.
                if (!match) {
                    Placement newSpray = null;
                    index = 0;
                    // Reuses an existing effect of the same faction, so a target holds at most one
                    // per faction and a repeat hit only refreshes it.
                    while (index < hitTarget.effects.size()) {
                        Placement existing;
                        if ((existing = (Placement)hitTarget.effects.elementAt(index)).origin.faction == this.definition.faction) {
                            newSpray = existing;
                            break;
                        }
                        ++index;
                    }
                    if (newSpray == null) {
                        newSpray = new Placement();
                        newSpray.offsetY = 0.0f;
                        hitTarget.effects.addElement(newSpray);
                    }
                    newSpray.offsetX = this.definition.offset;
                    newSpray.origin = this.definition;
                    newSpray.techLevelIndex = this.owner.techLevelIndex;
                    newSpray.templateIndex = GameLevel.getProjectileTemplates().indexOf(this.definition);
                    return;
                }
            }
        }
    }

    /**
     * Returns radians in 0..6.28 from the Vector2.getInstance() reference direction. The mirror on
     * the left side extends the unsigned angle to a full turn. pw must be non-null.
     */
    private float angleTo(PathWalker pw) {
        Vector2 deltaVec;
        (deltaVec = new Vector2()).x = pw.x - this.x;
        deltaVec.y = pw.y - this.y;
        deltaVec.normalizeAndGetLength();
        float tmpAngle = deltaVec.angleTo(Vector2.getInstance());
        if (deltaVec.isLeftOf(Vector2.getInstance())) {
            tmpAngle = 6.28f - tmpAngle;
        }
        return tmpAngle;
    }

    /**
     * Kind 2 spins by elapsed × spinSpeed instead of facing the target. After the hit, layer 21
     * plays and done follows shotState, which only the public constructors create.
     */
    private void drawFrame(OffsetRenderer renderer) {
        if (!this.hasHit) {
            float angle = 0.0f;
            if (this.definition.kind != 2) {
                angle = this.angleTo(this.target);
            } else {
                angle = this.elapsed * this.spinSpeed;
            }
            if (!this.overridden) {
                this.animator.draw(renderer, 20, this.frame, null, this.x + this.jitterX, this.y + this.jitterY, angle, this.scale, true, this.overrideValue);
            } else {
                this.animator.draw(renderer, 20, this.frame, null, this.x + this.jitterX, this.y + this.jitterY, angle, this.scale, true, this.overrideValue);
            }
        } else {
            MathUtil.wrapAngle(Float.MAX_VALUE);
            float angle = (float)Math.toRadians(0.0);
            this.animator.drawFrame(renderer, 21, this.frame, null, this.x + this.jitterX, this.y + this.jitterY, angle, this.scale, false, this.shotState, 0);
            this.done = this.shotState.active;
        }
    }

    public final void render(OffsetRenderer renderer, float delta) {
        if (this.launched) {
            float angle;
            if (this.definition.kind == 1) {
                MathUtil.wrapAngle(3.402823E38f);
                angle = (float)Math.toRadians(0.0);
                int baseFrame = this.frame;
                if (delta > 0.001f) {
                    ++this.frame;
                }
                this.angleTo(this.target);
                int midY = (int)this.y;
                int xa = 0;
                int ya = 0;
                this.animator.drawFrame(renderer, 20, baseFrame++, null, this.x, midY, angle, this.scale, true, null, 0);
                // Shift by one is the midpoint and the shift by two below is the quarter point,
                // e.g. x = 0 and target x = 100 give 50 and 25.
                this.animator.draw(renderer, 20, baseFrame++, null, (int)(this.x + this.target.x) >> 1, (int)(midY + this.target.y) >> 1, angle, this.scale, true, 0);
                xa = (int)(this.x + this.x + this.x + this.target.x) >> 2;
                ya = (int)(midY + midY + midY + this.target.y) >> 2;
                this.animator.draw(renderer, 20, baseFrame++, null, xa, ya, angle, this.scale, true, 0);
                this.animator.drawFrame(renderer, 21, baseFrame, null, this.target.x, this.target.y, angle, this.scale, true, this.animator.frameState, 0);
            } else if (this.definition.kind == 0) {
                this.drawFrame(renderer);
            } else if (this.definition.kind == 2) {
                if (!this.hasHit) {
                    int lastFrame = this.frame;
                    // Frame 1 is drawn first at an inverse scale, so it is largest when the main
                    // sprite is smallest. Frame and scale are restored so the main draw uses the
                    // real values.
                    this.frame = 1;
                    float firstScale = this.scale;
                    this.scale = 1.0f - this.definition.blend + (1.0f - firstScale);
                    this.drawFrame(renderer);
                    this.scale = firstScale;
                    this.frame = lastFrame;
                }
                // The bob is applied only around the draw, so update keeps working with the
                // straight-line position.
                this.y += this.bobOffset;
                this.drawFrame(renderer);
                this.y -= this.bobOffset;
            } else if (this.definition.kind == 3) {
                MathUtil.wrapAngle(Float.MAX_VALUE);
                angle = (float)Math.toRadians(0.0);
                this.angleTo(this.target);
                int midY = (int)this.y;
                int xa = 0;
                int ya = 0;
                this.animator.drawFrame(renderer, 20, this.frame, null, this.x, this.y - 30.0f, angle, this.scale, true, null, 0);
                Actor.drawImage(renderer, this.animator.currentFrame.image, (int)(this.x + this.target.x) >> 1, (int)(midY + this.target.y) >> 1, 0);
                xa = (int)(this.x + this.x + this.x + this.target.x) >> 2;
                ya = (int)(midY + midY + midY + this.target.y) >> 2;
                Actor.drawImage(renderer, this.animator.currentFrame.image, xa, ya, 0);
                this.animator.drawFrame(renderer, 21, this.frame, null, this.target.x, this.target.y, angle, this.scale, true, this.animator.frameState, 0);
                this.frameTimer += delta;
                while (this.frameTimer > 0.1f) {
                    this.frameTimer -= 0.1f;
                    ++this.frame;
                }
                // Damage lands once, when the frame reaches 3, which is 0.3 s at 10 frames per
                // second. done is set first so this fires once and update then reports finished.
                if (this.frame >= 3 && !this.done) {
                    this.done = true;
                    this.applyHit(this.target);
                }
            }
        }
    }

    /**
     * Needs shotState, so only valid on objects from the public constructors. Marking it active
     * lets drawFrame set done after a hit.
     */
    public final void setFrameOverride(int frame, int value) {
        this.frame = frame;
        this.overridden = true;
        this.overrideValue = value;
        this.shotState.active = true;
    }

    /**
     * Fixed-point segment intersection. Values are divided by 128 before the shift by 6 to keep
     * products within int range, and fractions are in 1/64 steps. Strict 0 < f < 64 excludes
     * endpoints. Near-parallel or very short segments, where the scaled denominator reaches zero,
     * report no hit. Example: (0,0)-(100,0) against (50,-50)-(50,50) gives 5000/10000, so 39/78,
     * fractionA 32 and out (50,0).
     */
    private static boolean lineIntersection(Point2 s1, Point2 s2, Point2 s3, Point2 s4, Point2 out) {
        int numeratorA = (s1.y - s3.y) * (s4.x - s3.x) - (s1.x - s3.x) * (s4.y - s3.y);
        int denominator = (s2.x - s1.x) * (s4.y - s3.y) - (s2.y - s1.y) * (s4.x - s3.x);
        if (denominator == 0) {
            return false;
        }
        int scaledNumeratorA = numeratorA / 128;
        int scaledDenominator = denominator / 128;
        if (scaledDenominator == 0) {
            return false;
        }
        int fractionA = (scaledNumeratorA << 6) / scaledDenominator;
        if (fractionA > 0 && fractionA < 64) {
            int numeratorB = (s1.y - s3.y) * (s2.x - s1.x) - (s1.x - s3.x) * (s2.y - s1.y);
            int fractionB = (numeratorB /= 128) << 6;
            if ((fractionB /= scaledDenominator) > 0 && fractionB < 64) {
                out.x = s1.x + fractionA * (s2.x - s1.x) / 64;
                out.y = s1.y + fractionA * (s2.y - s1.y) / 64;
                return true;
            }
            return false;
        }
        return false;
    }

    private void markHit(float delta, boolean applyImpact) {
        if (!this.hasHit) {
            this.hasHit = true;
            this.frame = 0;
            if (applyImpact) {
                this.applyHit(this.target);
            }
        }
    }

    public final boolean update(float delta) {
        boolean z = false;
        // A projectile whose tower is gone or finished is always discarded.
        if (this.owner != null && !this.owner.finished) {
            if (this.startDelay > 0.001f) {
                if (this.definition.kind != 3) {
                    this.startDelay -= delta;
                    // While waiting, a non-kind-2 shot whose target has vanished is dropped.
                    z = this.definition.kind != 2 && this.target == null;
                } else {
                    z = this.done;
                }
            } else {
                this.launched = true;
                if (this.definition.kind == 1) {
                    // applyHit sets hasHit, so this instant-hit kind deals damage once and then
                    // lives until its lifetime runs out or the target or owner goes.
                    if (!this.hasHit) {
                        this.applyHit(this.target);
                    }
                    this.frameTimer += delta;
                    this.lifetime -= delta;
                    z = this.lifetime <= 0.0f || this.target == null || this.owner == null || this.owner.finished;
                } else if (this.definition.kind == 0) {
                    // A zero delta, as when paused, neither moves nor finishes the shot.
                    if (delta < 0.001f) {
                        z = false;
                    } else if (this.target == null) {
                        // With the target gone, the impact animation plays in place without
                        // damage.
                        this.markHit(delta, false);
                        this.frameTimer += delta;
                        // Frames advance at 10 per second. A 0.25 s delta gives two frames and
                        // carries 0.05 s.
                        while (this.frameTimer > 0.1f) {
                            this.frameTimer -= 0.1f;
                            ++this.frame;
                        }
                        z = this.done;
                    } else {
                        Vector2 toTarget;
                        (toTarget = new Vector2()).x = this.target.x - this.x;
                        toTarget.y = this.target.y - this.y;
                        toTarget.normalizeAndGetLength();
                        // Velocity is re-aimed only when spinRate is near zero. Otherwise the
                        // previous velocity is kept.
                        if (MathUtil.isNearZero(this.definition.spinRate)) {
                            this.velocity.x = toTarget.x * this.definition.moveSpeed * delta;
                            this.velocity.y = toTarget.y * this.definition.moveSpeed * delta;
                        }
                        int a = MathUtil.distanceSquared((int)this.x, (int)this.y, (int)this.target.x, (int)this.target.y);
                        int b = MathUtil.distanceSquared(0, 0, (int)this.velocity.x, (int)this.velocity.y);
                        this.prevPoint.x = (int)this.x;
                        this.prevPoint.y = (int)this.y;
                        // If this step would reach or pass the target, the shot snaps onto it and
                        // hits instead of overshooting. Distances are squared ints.
                        if (b <= a) {
                            this.x += this.velocity.x;
                            this.y += this.velocity.y;
                        } else {
                            this.x = this.target.x;
                            this.y = this.target.y;
                            if (!this.hasHit) {
                                this.markHit(delta, true);
                            }
                        }
                        // Hit box is ±0.3 tile around the target, e.g. a 20 px tile gives ±6 px.
                        float fudge = 0.3f;
                        float bbLeft = this.target.x - this.level.tileWidth * fudge;
                        float bbRight = this.target.x + this.level.tileWidth * fudge;
                        float bbTop = this.target.y - this.level.tileHeight * fudge;
                        float bbBottom = this.target.y + this.level.tileHeight * fudge;
                        this.boxTopLeft.x = (int)bbLeft;
                        this.boxTopLeft.y = (int)bbTop;
                        this.boxBottomLeft.x = (int)bbLeft;
                        this.boxBottomLeft.y = (int)bbBottom;
                        this.boxTopRight.x = (int)bbRight;
                        this.boxTopRight.y = (int)bbTop;
                        this.boxBottomRight.x = (int)bbRight;
                        this.boxBottomRight.y = (int)bbBottom;
                        this.currPoint.x = (int)this.x;
                        this.currPoint.y = (int)this.y;
                        // snap onto the target when this step's path crosses any edge of its box
                        if (Projectile.lineIntersection(this.boxTopLeft, this.boxBottomLeft, this.prevPoint, this.currPoint, this.hitPoint) || Projectile.lineIntersection(this.boxTopLeft, this.boxTopRight, this.prevPoint, this.currPoint, this.hitPoint) || Projectile.lineIntersection(this.boxBottomLeft, this.boxBottomRight, this.prevPoint, this.currPoint, this.hitPoint) || Projectile.lineIntersection(this.boxTopRight, this.boxBottomRight, this.prevPoint, this.currPoint, this.hitPoint)) {
                            this.x = this.target.x;
                            this.y = this.target.y;
                        }
                        // Once hit, the shot stays pinned to the target's current position while
                        // the impact frames play.
                        if (this.hasHit || this.x >= bbLeft && this.x <= bbRight && this.y >= bbTop && this.y <= bbBottom) {
                            this.frameTimer += delta;
                            while (this.frameTimer > 0.1f) {
                                this.frameTimer -= 0.1f;
                                ++this.frame;
                            }
                            if (!this.hasHit) {
                                this.markHit(delta, true);
                            }
                            this.x = this.target.x;
                            this.y = this.target.y;
                        }
                        z = this.done;
                    }
                } else if (this.definition.kind == 2) {
                    Vector2 vector2;
                    (vector2 = new Vector2()).x = this.targetPoint.x - this.owner.x;
                    vector2.y = this.targetPoint.y - this.owner.y;
                    // f is flight progress clamped to 0..1; duration must be non-zero. The shot
                    // moves in a straight line from the tower toward targetPoint.
                    float f = Math.min(this.elapsed, this.definition.duration) / this.definition.duration;
                    vector2.scale(f);
                    if (this.elapsed >= this.definition.duration) {
                        this.frameTimer += delta;
                        while (this.frameTimer > 0.1f) {
                            this.frameTimer -= 0.1f;
                            ++this.frame;
                        }
                        this.scale = 1.0f;
                        if (!this.hasHit) {
                            this.hasHit = true;
                            this.applyHit(this.target);
                        }
                    } else {
                        this.elapsed += delta;
                        float t = f - 0.5f;
                        float m = t * t;
                        float d = -0.5f * -0.5f;
                        // Scale is 1 − blend at both ends and 1 at the midpoint, e.g. blend 0.4
                        // gives 0.6 → 1 → 0.6.
                        this.scale = 1.0f - this.definition.blend + (0.5f - (t = f - 0.5f) * t * 2.0f) * this.definition.blend * 2.0f;
                        // Zero at both ends and −0.25 × bobAmplitude at the midpoint, e.g. −10 for
                        // an amplitude of 40.
                        this.bobOffset = (m - d) * this.definition.bobAmplitude;
                        this.x = this.owner.x + vector2.x;
                        this.y = this.owner.y + vector2.y;
                    }
                    z = this.done;
                } else if (this.definition.kind == 3) {
                    z = this.done;
                }
            }
            return z;
        }
        return true;
    }

    /**
     * The transfer order is the record layout; reading and writing must keep the same sequence.
     * target and owner are stored by id, with 0 meaning none.
     */
    public final void serialize(RecordSerializer serializer) {
        super.serialize(serializer);
        this.lifetime = serializer.transferFloat(this.lifetime);
        this.frameTimer = serializer.transferFloat(this.frameTimer);
        this.delayTimer = serializer.transferFloat(this.delayTimer);
        this.frame = serializer.transferInt(this.frame);
        this.hasHit = serializer.transferBoolean(this.hasHit);
        this.done = serializer.transferBoolean(this.done);
        // targetPoint must exist before transform fills or writes it.
        if (serializer.reading || this.targetPoint == null) {
            this.targetPoint = new Vector2();
        }
        this.elapsed = serializer.transferFloat(this.elapsed);
        this.startDelay = serializer.transferFloat(this.startDelay);
        this.spinSpeed = serializer.transferFloat(this.spinSpeed);
        this.targetPoint.transform(serializer);
        this.velocity.transform(serializer);
        this.targetIndex = serializer.transferInt(this.target != null ? this.target.id : 0);
        this.ownerIndex = serializer.transferInt(this.owner != null ? this.owner.id : 0);
    }
}
