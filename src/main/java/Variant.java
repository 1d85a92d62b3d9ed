/**
 * Defines three shared constants, and the private constructor stops other classes creating more.
 */
public final class Variant {
	public static final Variant FIRST = new Variant(0);
	public static final Variant SECOND = new Variant(1);
	public static final Variant THIRD = new Variant(2);
	
	private Variant(int type) {		
	}
}
