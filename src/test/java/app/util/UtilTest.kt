/*
 * Plain JUnit checks of the app.util helpers: CombineOp and plus merge contexts with one element
 * per key and the Interceptor last, minusKey peels a CombinedContext back to a lone element and
 * then to EmptyContext, IntProgressionImpl stops at the last value its steps reach, and Pair,
 * Failure and BooleanFunctionAdapter print or answer as shown. Contexts are compared through
 * elements(), so each list assertion checks fold order as well as content.
 */
package app.util

import androidx.navigation.ui.AppBarConfiguration
import app.util.context.AbstractContextElement
import app.util.context.CombineOp
import app.util.context.CoroutineContext
import app.util.context.EmptyContext
import app.util.context.Interceptor
import app.util.progression.IntProgressionImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import tone.playback.BooleanFunctionAdapter

class UtilTest {
    private object KeyA : CoroutineContext.Key<Named>
    private object KeyB : CoroutineContext.Key<Named>
    private object Missing : CoroutineContext.Key<Named>
    /**
     * Named takes whatever key it is given, so two instances can share KeyA and show which one a
     * merge keeps.
     */
    private class Named(key: CoroutineContext.Key<*>) : AbstractContextElement(key)
    private class Intercepting : AbstractContextElement(Interceptor), Interceptor

    private val a = Named(KeyA)
    private val b = Named(KeyB)
    private val i = Intercepting()

    /**
     * Folds from an empty list, appending each element; CombinedContext folds its left before its
     * element, so the list reads left to right.
     */
    private fun elements(context: CoroutineContext) = context.fold(listOf<CoroutineContext.Element>()) { acc, e -> acc + e }

    @Test
    fun plusKeepsOneElementPerKeyWithTheInterceptorLast() {
        // Adding b after the interceptor still leaves i at the end.
        assertEquals(listOf(a, b, i), elements(CombineOp(CombineOp(a, i), b)))
        assertEquals(listOf(a, i), elements(i + a))
        assertEquals(listOf(b, a, i), elements(b + CombineOp(a, i)))

        val a2 = Named(KeyA)
        // With the same key on both sides, the right-hand element replaces the left one.
        assertSame(a2, a + a2)
        val context = a + CombineOp(b, a2)
        assertEquals(listOf(b, a2), elements(context))
        assertSame(a2, context[KeyA])
        assertSame(b, context[KeyB])
        assertNull(context[Interceptor])
        assertSame(a, a + EmptyContext)
    }

    @Test
    fun minusKeyRemovesOneElementDownToEmptyContext() {
        val context = CombineOp(CombineOp(a, b), i)
        // No level holds Missing, so each minusKey gets its left back unchanged and
        // CombinedContext answers this.
        assertSame(context, context.minusKey(Missing))
        val withoutB = context.minusKey(KeyB)
        assertEquals(listOf(a, i), elements(withoutB))
        // From (a, i), removing KeyA empties the left, so minusKey returns the element i alone.
        assertSame(i, withoutB.minusKey(KeyA))
        assertSame(EmptyContext, withoutB.minusKey(KeyA).minusKey(Interceptor))
        assertEquals("", EmptyContext.fold("") { acc, _ -> acc + "x" })
        assertNull(EmptyContext[KeyA])
    }

    private fun values(progression: IntProgressionImpl): List<Int> {
        val out = mutableListOf<Int>()
        // Capped, so a progression that overshoots its end fails instead of running on.
        while (progression.hasNext() && out.size < 10) out.add(progression.next())
        return out
    }

    @Test
    fun progressionEndsAtTheLastValueReached() {
        val oneToThree = IntProgressionImpl(1, 3, 1)
        assertEquals(listOf(1, 2, 3), values(oneToThree))
        assertTrue(runCatching { oneToThree.next() }.exceptionOrNull() is NoSuchElementException)
        // finalElement = 10 - (9 % 4) = 9, so the steps end on 9 rather than 10.
        assertEquals(listOf(1, 5, 9), values(IntProgressionImpl(1, 10, 4)))
        // Counting down: finalElement = 1 + (9 % 4) = 2.
        assertEquals(listOf(10, 6, 2), values(IntProgressionImpl(10, 1, -4)))

        // Step 1 with first above last: hasMore starts false.
        val empty = IntProgressionImpl(3, 1, 1)
        assertFalse(empty.hasNext())
        assertTrue(runCatching { empty.next() }.exceptionOrNull() is NoSuchElementException)
        assertTrue(runCatching { oneToThree.remove() }.exceptionOrNull() is UnsupportedOperationException)
    }

    @Test
    fun pairAndFailurePrintTheirValues() {
        assertEquals("(1, a)", Pair(1, "a").toString())
        assertEquals("Failure(java.lang.IllegalStateException: bad)", Failure(IllegalStateException("bad")).toString())
    }

    @Test
    fun booleanFunctionAdapterAnswersWithTheLambda() {
        var answer = true
        val listener: AppBarConfiguration.OnNavigateUpListener = BooleanFunctionAdapter { answer }
        assertTrue(listener.onNavigateUp())
        // The adapter reads the lambda on each call, so the changed value shows on the next one.
        answer = false
        assertFalse(listener.onNavigateUp())
    }
}
