/*
 * Tests Polygon's angle sum, its refusal of bad coordinate arrays, and its bounds and containment
 * on an L-shaped outline. Each angle-sum case runs in both vertex orders, so the result must not
 * depend on winding.
 */
package shz;

import static java.lang.Math.PI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class PolygonTest {
    /**
     * Returns a reversed copy, leaving the input untouched, so one outline can be checked with the
     * opposite winding.
     */
    private static double[] reversed(double[] a) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; ++i) r[i] = a[a.length - 1 - i];
        return r;
    }

    /** The sum is (n-2)π plus a small spherical excess, whichever way round the points go. */
    private static void assertJustOver(double[] xs, double[] ys) {
        for (Polygon p : new Polygon[]{new Polygon(xs, ys), new Polygon(reversed(xs), reversed(ys))}) {
            // For the square n is 4 and (n-2)π is 2π; an exact planar sum (excess 0) fails the
            // check, as does any excess of 0.01 or more.
            double excess = p.degreeSum() - (xs.length - 2) * PI;
            assertTrue("excess " + excess, excess > 0 && excess < 0.01);
        }
    }

    @Test
    public void degreeSum() {
        assertJustOver(new double[]{0, 1, 1, 0}, new double[]{0, 0, 1, 1});
        // An L-shaped hexagon with one reflex vertex at (1, 1).
        assertJustOver(new double[]{0, 2, 2, 1, 1, 0}, new double[]{0, 0, 1, 1, 2, 2});
    }

    @Test
    public void constructorRefusesBadOutlines() {
        try {
            // Both arrays are checked for equal length before the count: y has only 2 points, yet
            // the mismatch message wins.
            new Polygon(new double[]{0, 1, 2}, new double[]{0, 1});
            fail();
        } catch (PRException e) {
            assertEquals("多边形点位数不等x:3,y:2", e.getMessage());
        }
        try {
            new Polygon(new double[]{0, 1}, new double[]{0, 1});
            fail();
        } catch (PRException e) {
            assertEquals("多边形点位数小于3", e.getMessage());
        }
    }

    @Test
    public void outlineBoundsAndContains() {
        Polygon l = new Polygon(new double[]{0, 2, 2, 1, 1, 0}, new double[]{0, 0, 1, 1, 2, 2});
        // The bounds span the outer corners, from 0 to 2 on both axes.
        assertEquals(new Rectangle2D.Double(0, 0, 2, 2), l.rectangle());
        assertTrue(l.contains(0.5, 1.5));
        assertTrue(l.contains(1.5, 0.5));
        // (1.5, 1.5) lies in the L's notch: inside the bounding box but outside the outline.
        assertFalse(l.contains(1.5, 1.5));
        assertFalse(l.contains(3, 0.5));
        // path() returns a shape that answers containment as well.
        assertTrue(l.path().contains(0.5, 0.5));
    }
}
