/*
 * Unit tests for small helpers. CrossProcessLock returns its block's value, rethrows block errors,
 * and sends lock-file failures to onLockError. BlockingGate rejects an unblock without a matching
 * block. The tests also cover Optional, KClass.cast, CorruptionReplacer and ContextMenuState. Each
 * test builds its own objects, and only the temporary folder rule is shared.
 */
package filelock

import androidx.compose.ui.geometry.Offset
import androidx.datastore.core.CorruptionException
import app.store.CorruptionReplacer
import app.types.cast
import contextmenu.ContextMenuState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import util.Optional

class HelperPackagesTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun lockFileAndCrossProcessLock() {
        // The "sub" directory does not exist yet, so the .lck file checked below can only appear
        // if the lock creates its parent directories.
        val name = tmp.root.resolve("sub/db").path
        val lock = CrossProcessLock(name, true)
        // withLock returns the block's result. The error callback throws so that any lock failure
        // fails the test.
        assertEquals(42, lock.withLock({ 42 }, { throw AssertionError(it) }))
        assertTrue(java.io.File("$name.lck").exists())
        // an error inside the locked block is rethrown, not reported as a lock error
        assertThrows(IllegalArgumentException::class.java) {
            lock.withLock({ throw IllegalArgumentException() }, { throw AssertionError(it) })
        }
        // a lock file that cannot be created reaches onLockError
        val blocked = tmp.newFile("plain").path + "/db"
        val error = assertThrows(RuntimeException::class.java) {
            CrossProcessLock(blocked, true).withLock({ 1 }, { throw RuntimeException("lock failed", it) })
        }
        // onLockError receives an IllegalStateException, and the exception that callback throws is
        // what reaches the caller.
        assertTrue(error.cause is IllegalStateException)
        // without the file lock only the thread lock is taken
        assertEquals("ok", CrossProcessLock(blocked, false).withLock({ "ok" }, { throw AssertionError(it) }))
    }

    @Test fun blockingGateCountsBalancedCalls() {
        val gate = BlockingGate {}
        // One block followed by one unblock balances. The second unblock has no matching block and
        // throws.
        assertTrue(gate.block())
        gate.unblock()
        assertThrows(IllegalStateException::class.java) { gate.unblock() }
    }

    @Test fun optionalCastAndCorruptionReplacer() {
        assertFalse(Optional.empty().isPresent())
        assertNull(Optional.empty().orNull())
        assertThrows(NoSuchElementException::class.java) { Optional.empty().get() }
        assertEquals("x", Optional.of("x").get())

        assertEquals("s", String::class.cast("s"))
        assertThrows(ClassCastException::class.java) { String::class.cast(1) }
        // Null is rejected like a wrong type, because the target is the non-null String.
        assertThrows(ClassCastException::class.java) { String::class.cast(null) }

        // The replacement value is built from the CorruptionException that handleCorruption
        // receives.
        val replacer = CorruptionReplacer { e: CorruptionException -> "fresh: ${e.message}" }
        assertEquals("fresh: bad", runBlocking { replacer.handleCorruption(CorruptionException("bad")) })
    }

    @Test fun contextMenuStateOpensOnlyAtASpecifiedOffset() {
        val state = ContextMenuState()
        assertSame(ContextMenuState.Status.Closed, state.status)
        state.status = ContextMenuState.Status.Open(Offset(1f, 2f))
        // A state built with an equal Open status equals the mutated one, so equality depends on
        // the status and its offset.
        assertEquals(ContextMenuState(ContextMenuState.Status.Open(Offset(1f, 2f))), state)
        assertNotEquals(ContextMenuState(), state)
        // Open cannot be built with Offset.Unspecified, so an open menu always has a real
        // position.
        assertThrows(IllegalStateException::class.java) { ContextMenuState.Status.Open(Offset.Unspecified) }
    }
}
