/*
 * Sorts a Vector of Measurer elements in place in two passes: quickSort partitions ranges until
 * they hold at most 16 elements and leaves those unsorted, then sort runs one insertion pass over
 * the whole vector. measure(other) acts as a comparison, where a positive result means the
 * receiver belongs after the argument.
 */
import java.util.Vector;

public final class Sorter {

	public static void sort(Vector rVector) {
		Sorter.quickSort(rVector, 0, rVector.size() - 1);
		Vector rVector2 = rVector;
		// Each element moves left past earlier neighbours that measure greater than it; a result
		// of zero stops the move, so equal elements keep their order in this pass.
		for (int i = 1; i < rVector2.size(); i++) {
			Measurer iMeasurer = (Measurer) rVector2.elementAt(i);
			int k = i;
			while (k > 0) {
				final Measurer t_iMeasurer = (Measurer) rVector2.elementAt(k - 1);
				if (t_iMeasurer.measure(iMeasurer) <= 0)
					break;
				rVector2.setElementAt(rVector2.elementAt(k - 1), k);
				k--;
			}
			rVector2.setElementAt(iMeasurer, k);
		}
	}

	private static void swap(Vector rVector, int i, int j) {
		Measurer t = (Measurer) rVector.elementAt(i);
		rVector.setElementAt(rVector.elementAt(j), i);
		rVector.setElementAt(t, j);
	}

	private static void quickSort(Vector rVector, int iL, int iR) {
		// Example: iL=0 and iR=15 span 16 elements, so this range is left for the insertion pass.
		if (iR - iL < 16) {
			return;
		}

		int iMid = (iR + iL) / 2;
		int k, iOther;

		/* median of the first, middle and last element as pivot */
		if (((Measurer) rVector.elementAt(iL)).measure(rVector.elementAt(iR)) < 0) {
			k = iL;
			iOther = iR;
		} else {
			k = iR;
			iOther = iL;
		}
		// If the pivot candidate measures below the middle element, k becomes whichever of the
		// middle element and iOther comes first.
		if (((Measurer) rVector.elementAt(k)).measure(rVector.elementAt(iMid)) < 0) {
			if (((Measurer) rVector.elementAt(iMid)).measure(rVector.elementAt(iOther)) < 0)
				k = iMid;
			else
				k = iOther;
		}

		/* move the pivot to the front */
		swap(rVector, iL, k);

		int i = iL + 1;
		int j = iR - 1;
		for (;;) {
			if (((Measurer) rVector.elementAt(iL)).measure(rVector.elementAt(i)) < 0) {
				i++;
				continue;
			}
			while (((Measurer) rVector.elementAt(iL)).measure(rVector
					.elementAt(j)) > 0) {
				j--;
			}
			if (i >= j)
				break;

			swap(rVector, i, j);
			i++;
			j--;
		}

		// The pivot moves to index j, and both recursive calls exclude that index.
		swap(rVector, iL, j);

		/* recursively sort partitioned segments, smaller one first */
		if (j - iL < iR - i) {
			Sorter.quickSort(rVector, iL, j - 1);
			Sorter.quickSort(rVector, i, iR);
			return;
		}
		Sorter.quickSort(rVector, i, iR);
		Sorter.quickSort(rVector, iL, j - 1);
	}
}
