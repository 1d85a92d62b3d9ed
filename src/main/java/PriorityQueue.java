final class PriorityQueue {
	private int maxSize;
	private PathNode[] items;
	private int count;

	public PriorityQueue(PathFinder parent, int inMaxSize) {
		maxSize = inMaxSize;
		items = new PathNode[maxSize];
		count = 0;
	}

	public void insert(PathNode item) // insert item
	{
		try {
			if (count == 0) // if no items,
			{
				items[count++] = item; // insert at 0
				return;
			} else          // if items,
			{
				int j;

				for (j = Math.min(count, maxSize) - 1; j >= 0; j--) // start at end
				{
					if (item.measure(items[j]) > 0) // if new item larger,
						items[j + 1] = items[j]; // shift upward
					else // if smaller,
						break; // done shifting
				} // end for
				items[j + 1] = item; // insert it
				count++;
				return;
			}
		} catch (Exception e)
		{
			System.out.println("PriorityQueue.insert. nItems=" + count + " maxSize=" + maxSize);
		}
	} // end insert()

	public PathNode remove() // remove minimum item
	{
		return items[--count];
	}

	public int size() {
		return count;
	}

	public void clear() {
		count = 0;
	}
}
