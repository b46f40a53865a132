/*
 * JUnit tests pinning how PRException instances are built and thrown. A message supplier plus a
 * cause keeps both, and a single cause lends its message. Causes without a message, and the
 * no-argument call, all return one shared internal-error instance that keeps no cause. The
 * requireNon variants throw only when their condition is true.
 */
package shz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

import shz.msg.ServerFailure;
import shz.msg.ServerFailureMsg;

public class PRExceptionTest {
    @Test
    public void ofKeepsOrDerivesTheMessage() {
        IOException cause = new IOException("disk full");
        PRException e = PRException.of(() -> "保存失败", cause);
        assertEquals("保存失败", e.getMessage());
        assertSame(cause, e.getCause());

        // Passing an existing PRException returns that same object, even with a null supplier, so
        // wrapping does not nest.
        assertSame(e, PRException.of(null, e));

        PRException carried = PRException.of(cause);
        assertEquals("disk full", carried.getMessage());
        assertSame(cause, carried.getCause());

        // A messageless IOException, a messageless IllegalStateException and of() all yield the
        // same instance.
        PRException internal = PRException.of(new IOException());
        assertSame(internal, PRException.of(new IllegalStateException()));
        assertSame(internal, PRException.of());
        assertSame(ServerFailure.INTERNAL_ERROR, internal.msg());
        // The shared instance keeps no cause, so it does not hold on to whichever cause first
        // produced it.
        assertNull(internal.getCause());

        // impossible() also hands back one shared instance on every call.
        assertSame(PRException.impossible(), PRException.impossible());
    }

    @Test
    public void requireNonThrowsOnlyWhenTheConditionHolds() {
        // A false condition must return quietly, whether the failure is passed directly, by
        // supplier or as a format with arguments.
        PRException.requireNon(false, ServerFailure.INTERNAL_ERROR);
        PRException.requireNon(false, () -> ServerFailure.INTERNAL_ERROR);
        ServerFailureMsg.requireNon(false, "x:%d", 1);
        try {
            PRException.requireNon(true, () -> "坏了");
            fail();
        } catch (PRException e) {
            assertEquals("坏了", e.getMessage());
        }
        try {
            // The template is formatted before throwing: 3 and 4 fill the two %d slots.
            ServerFailureMsg.requireNon(true, "多边形点位数不等x:%d,y:%d", 3, 4);
            fail();
        } catch (PRException e) {
            assertEquals("多边形点位数不等x:3,y:4", e.getMessage());
        }
    }
}
