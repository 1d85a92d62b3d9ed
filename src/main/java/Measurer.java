/**
 * Callback contract that turns an arbitrary object into one integer result.
 */
public interface Measurer
{
    public abstract int measure(Object obj);
}
