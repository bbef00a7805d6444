/*
 * A sorted set that accepts new elements freely while its remaining capacity lasts. Once the
 * capacity reaches zero, an element is added only if it compares greater than the current last
 * element, which it then replaces, so the size stays at the capacity. remove takes the first,
 * lowest-ordered element.
 */
package diaspora.util;

import java.util.Comparator;
import java.util.TreeSet;

/*
 * A priority queue that contains no more than maxSize elements.
 */
public class BoundedPriorityQueue<E> extends TreeSet<E> {

	/**
	 * Remaining capacity: only successful adds made below capacity lower it, and removals do not
	 * raise it.
	 */
	private int elementsLeft = 0;
	
	public BoundedPriorityQueue(int maxSize) {
		super(new NaturalComparator());
		this.elementsLeft = maxSize;
	}

	public BoundedPriorityQueue(int maxSize, Comparator<E> comparator) {
		super(comparator);
		this.elementsLeft = maxSize;
	}
	
	@Override
	public boolean add(E o) {
		// With maxSize 0 the set is empty and last() would throw NoSuchElementException, so every
		// element is rejected here instead.
		if (this.elementsLeft == 0 && this.size() == 0) {
			//waste
			return false;
		} else  if (this.elementsLeft > 0) {
			boolean ret = super.add(o);
			// An element equal to one already present under the comparator is rejected by TreeSet
			// and uses no capacity.
			if (ret) {
				--this.elementsLeft;
			}
			return ret;
		} else if (this.comparator().compare(o, this.last()) > 0) {
			//remove the highest element on the set
			this.pollLast();
			super.add(o);
			return true;
		} else {
			//waste
			return false;
		}
	}
	
	public E remove() {
		return this.pollFirst();
	}

	private static class NaturalComparator<T extends Comparable<? super T>> implements Comparator<T> {

		@Override
		public int compare(T first, T second) {
			return first.compareTo(second);
		}

	}
}
