/**
 * Holds one active flag, false when created, set within the package.
 */
public final class Toggle
{
    boolean active = false;
    
    Toggle() {}
}
