/**
 * Holds a mutable 2D float vector whose operations change it in place; getInstance lazily creates
 * one shared vector that starts at (0, -1). normalizeAndGetLength turns the vector into a unit
 * vector and returns its old length, or sets it to zero when that length is within 0.001 of zero.
 * clamp builds on it to rescale the length into a range. isLeftOf tests the sign of the cross
 * product with a small tolerance. angleTo expects unit vectors and returns NaN when their dot
 * product falls outside -1 to 1. transform passes both components through a RecordSerializer.
 */
public final class Vector2 {
	
	private static Vector2 instance = null;

	public static Vector2 getInstance() {
		if (Vector2.instance == null) {
			Vector2.instance = new Vector2();
			Vector2.instance.x = 0;
			Vector2.instance.y = -1;
		}
		return Vector2.instance;
	}

	float x;
	float y;

	public Vector2() {
		this.x = 0;
		this.y = 0;
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * For (3,4) with clamp(0,2): length 5, unit (0.6,0.8), scaled to (1.2,1.6); a zero vector
	 * stays zero.
	 */
	public final void clamp(float minLength, float maxLength) {
		float curLength = this.normalizeAndGetLength();
		if (curLength > maxLength)
			curLength = maxLength;
		if (curLength < minLength)
			curLength = minLength;
		this.scale(curLength);
	}

	/**
	 * For this (1,0) and other (0,1) the cross product is 1, so the result is true; near-parallel
	 * vectors give false.
	 */
	final boolean isLeftOf(Vector2 otherVector) {
		boolean result = true;

		float px = this.x;
		float py = this.y;
		float cross = px * otherVector.y - otherVector.x * py;
		if(cross > 0.001f){
			result = true;
		}else{
			result = false;
		}
		
		return result;
	}

	final float normalizeAndGetLength() {
		float result = 0;

		float px = this.x;
		float py = this.y;
		
		result = (float) Math.sqrt(px * px + py * py);
		float denom = result;
		if(denom < -0.001f || denom > 0.001f ) {
			float factor = 1.0f / denom;
			this.x *= factor;
			this.y *= factor;
		} else {
			this.x = 0;
			this.y = 0;
		}
		

		return result;
	}

	// Angle from the dot product: acos(dot) = PI/2 - asin(dot), with asin built from atan.
	final float angleTo(Vector2 otherVector) {
		double result;

		double dotT = (this.x * otherVector.x + this.y * otherVector.y);
		if (dotT > 1.0d || dotT < -1.0d) {
			result = Double.NaN;
		} else {
			boolean fIsNegative;
			double dotTmp;
			if (dotT < 0.0) {
				fIsNegative = true;
				dotTmp = 0.0 - dotT;
			} else {
				fIsNegative = false;
				dotTmp = dotT;
			}

			double asinValue;
			if (dotTmp > 1.0) {
				asinValue = Double.NaN;
			} else {
				double cosValue = Math.sqrt(1.0 - dotTmp * dotTmp);
				double angle;
				// Switching forms keeps the atan argument near 1 or below: sqrt(0.51)/0.7 is about
				// 1.02 on this side, and 0.7/sqrt(0.51) is about 0.98 on the other.
				if (dotTmp > 0.7) {
					angle = Math.PI * 0.5 - MathUtil.atan(cosValue / dotTmp);
				} else {
					angle = MathUtil.atan(dotTmp / cosValue);
				}
				if (fIsNegative) {
					angle = 0 - angle;
				}
				asinValue = angle;
			}
			result = Math.PI * 0.5 - asinValue;
		}

		return (float) result;
	}

	final void scale(float scaleFactor) {
		this.x *= scaleFactor;
		this.y *= scaleFactor;
	}

	final void transform(RecordSerializer recordSerializer) {
		this.x = recordSerializer.transferFloat(this.x);
		this.y = recordSerializer.transferFloat(this.y);
	}

}
