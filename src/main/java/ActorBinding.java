/**
 * Holds one Actor reference, which stays null until something assigns it.
 */
public class ActorBinding {
    Actor actor = null;

}
