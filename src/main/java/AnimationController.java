/*
 * Picks and draws one frame of an actor's animations, caching the chosen animation set, its frame
 * list and the last resolved frame so repeated draws of the same frame skip the lookup.
 * animationIdOf turns animation names into ids, and the owner actor supplies the set for an id and
 * does the actual rendering. The id 99 marks "nothing cached" and forces a reload on the next
 * draw. frameState records whether the latest non-looping draw asked for a frame past the end.
 */
import java.util.Vector;

public final class AnimationController {
   Actor owner;
   private int animationId;
   private Vector frames;
   Frame currentFrame;
   private AnimationSet currentAnimation;
   private int frameIndex;
   Toggle frameState;

   /**
    * Unknown names raise an alert and return 99, the same id the controller uses for "no
    * animation", so drawing with it fails and later retries.
    */
   public static int animationIdOf(String name) {
      if(name.compareTo("move_north") == 0) {
         return 0;
      } else if(name.compareTo("move_east") == 0) {
         return 1;
      } else if(name.compareTo("move_south") == 0) {
         return 2;
      } else if(name.compareTo("move_west") == 0) {
         return 3;
      } else if(name.compareTo("death_north") == 0) {
         return 4;
      } else if(name.compareTo("death_east") == 0) {
         return 5;
      } else if(name.compareTo("death_south") == 0) {
         return 6;
      } else if(name.compareTo("death_west") == 0) {
         return 7;
      } else if(name.compareTo("idle_level1") == 0) {
         return 10;
      } else if(name.compareTo("idle_level2") == 0) {
         return 11;
      } else if(name.compareTo("idle_level3") == 0) {
         return 12;
      } else if(name.compareTo("attack_level1") == 0) {
         return 13;
      } else if(name.compareTo("attack_level2") == 0) {
         return 14;
      } else if(name.compareTo("attack_level3") == 0) {
         return 15;
      } else if(name.compareTo("idle") == 0) {
         return 20;
      } else if(name.compareTo("death") == 0) {
         return 21;
      } else {
         GameMidlet.showAlert("Unknown animation name " + name);
         return 99;
      }
   }

   public AnimationController(Actor owner) {
      this.owner = owner;
      // 99 here and -1 below make the first draw always load a set and resolve a frame.
      this.animationId = 99;
      this.frames = null;
      this.currentFrame = null;
      this.currentAnimation = null;
      this.frameIndex = -1;
      this.frameState = new Toggle();
   }

   final AnimationSet getAnimation(int animation) {
      // A request for any id other than the cached one goes to the owner each time, and nothing is
      // cached by it.
      if(this.animationId != animation) {
         return this.owner.getAnimationSet(animation);
      } else {
         return this.currentAnimation;
      }
   }

   final int getFrameCount(int animation) {
      if(this.animationId != animation) {
         AnimationSet set;
         // A missing set counts as zero frames instead of failing.
         if((set = this.owner.getAnimationSet(animation)) != null) {
            int count = set.items.size();
            return count;
         }
         return 0;
      }

      return this.frames.size();
   }

   final boolean draw(OffsetRenderer renderer, int animation, int frameNumber, Color color, float x, float y, float scaleX, float scaleY, boolean loop, int mode) {
      // Passes frameState itself as the finished toggle, so callers read completion from
      // frameState.active.
      return this.drawFrame(renderer, animation, frameNumber, color, x, y, scaleX, scaleY, loop, this.frameState, mode);
   }

   private boolean updateFrame(OffsetRenderer renderer, int animation, int frameNumber, Color color, float x, float y, float scaleX, float scaleY, boolean loop, int mode) {
      try {
         int changed = 0;
         // Cleared on every call, so the flag only reflects the request just made; a repeat of the
         // same frame leaves it false.
         this.frameState.active = false;
         // Same animation and same frame number means currentFrame is reused without touching the
         // frame list.
         if(this.animationId != 99 && this.animationId == animation) {
            if(frameNumber != this.frameIndex) {
               changed = 1;
            }
         } else {
            this.animationId = animation;
            this.currentAnimation = this.owner.getAnimationSet(animation);
            this.frames = this.currentAnimation.items;
            changed = 1;
         }

         if(changed != 0) {
            if(loop) {
               // Looping wraps the number, e.g. frame 7 of a 5-frame set shows frame 2; a negative
               // number gives a negative index, which throws and lands in the catch.
               frameNumber %= this.frames.size();
            } else if(frameNumber >= this.frames.size()) {
               frameNumber = this.frames.size() - 1;
               this.frameState.active = true;
            }

            this.frameIndex = frameNumber;
            this.currentFrame = (Frame)this.frames.elementAt(frameNumber);
         }
      } catch (Exception e) {
          e.printStackTrace();
          // Forgetting the cached id makes the next call fetch the set again instead of reusing a
          // broken state; nothing is rendered this time.
          this.animationId = 99;
          return false;
      }

      return Actor.renderFrame(renderer, this.currentFrame, x, y, mode);
   }

   final boolean drawIdle(OffsetRenderer renderer, int animation, int frameNumber, Color color, float x, float y, float scaleX, float scaleY, boolean loop, int mode) {
      // Always plays animation id 20 in a loop, whatever animation, color or loop values the
      // caller passes.
      return this.updateFrame(renderer, 20, frameNumber, (Color)null, x, y, scaleX, scaleY, true, mode);
   }

   final boolean drawFrame(OffsetRenderer renderer, int animation, int frameNumber, Color color, float x, float y, float scaleX, float scaleY, boolean loop, Toggle finished, int mode) {
      try {
         int changed = 0;
         this.frameState.active = false;
         if(this.animationId != 99 && this.animationId == animation) {
            if(frameNumber != this.frameIndex) {
               changed = 1;
            }
         } else {
            this.animationId = animation;
            this.currentAnimation = this.owner.getAnimationSet(animation);
            this.frames = this.currentAnimation.items;
            changed = 1;
         }

         if(changed != 0) {
            if(loop) {
               frameNumber %= this.frames.size();
            } else if(frameNumber >= this.frames.size()) {
               frameNumber = this.frames.size() - 1;
               this.frameState.active = true;
            }

            // Copies completion into the caller's toggle only when a new frame was resolved;
            // otherwise that toggle keeps its previous value.
            if(finished != null) {
               finished.active = this.frameState.active;
            }

            this.frameIndex = frameNumber;
            this.currentFrame = (Frame)this.frames.elementAt(frameNumber);
         }
      } catch (Exception e) {
          e.printStackTrace();
          this.animationId = 99;
          return false;
      }

      return Actor.renderFrame(renderer, this.currentFrame, x, y, mode);
   }
}
