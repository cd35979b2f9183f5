package app.util.progression

import app.util.iter.IntProgressionIterator

/**
 * Iterates from first towards last by step. finalElement is the last value the steps reach, which
 * is last itself only when the step lands on it.
 */
internal class IntProgressionImpl(first: Int, last: Int, val step: Int) : IntProgressionIterator() {
    val finalElement: Int = when {
        // Long arithmetic keeps last - first from overflowing Int; 1 to 10 by 4 ends at 10 - 9 % 4
        // = 9.
        step > 0 && first <= last -> last - ((last.toLong() - first) % step).toInt()
        // Downward, 10 to 1 by -4 ends at 1 + 9 % 4 = 2.
        step < 0 && first >= last -> last + ((first.toLong() - last) % -step.toLong()).toInt()
        else -> last
    }
    var hasMore: Boolean = if (step > 0) first <= last else first >= last
    var nextValue: Int = if (hasMore) first else finalElement

    override fun hasNext(): Boolean = hasMore
}
