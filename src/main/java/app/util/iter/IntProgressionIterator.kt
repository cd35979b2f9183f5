/*
 * Steps through an IntProgressionImpl by casting itself to that type, so it only works in
 * subclasses of it. next returns nextValue and then advances it by step until finalElement is
 * reached.
 */
package app.util.iter

import app.util.progression.IntProgressionImpl

internal abstract class IntProgressionIterator : MutableIterator<Int> {

    override fun next() : Int {
        val progression = this as IntProgressionImpl
        val value = progression.nextValue
        // The first call at finalElement returns it and clears hasMore. Any later call throws
        // NoSuchElementException.
        if (value == progression.finalElement) {
            if (!progression.hasMore) throw NoSuchElementException()
            progression.hasMore = false
        }
        else {
            progression.nextValue += progression.step
        }
        return value
    }

    override fun remove() : Unit { throw UnsupportedOperationException("Operation is not supported for read-only collection") }
}
