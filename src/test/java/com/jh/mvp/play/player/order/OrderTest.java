/*
 * Exercises the play orders on a three-letter list, each order built with a start index. Order
 * stops at the ends, LoopOrder wraps around, RepeatOrder replays on auto, RandomOrder avoids the
 * current item, and error steps on until every item has failed in a row. next, back, auto and
 * error each move the current item and return it.
 */
package com.jh.mvp.play.player.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which story the play orders pick for next, previous, a completion and an error. */
public class OrderTest {

    private final List<String> list = new ArrayList<String>(Arrays.asList("a", "b", "c"));

    @Test
    public void listCycleWrapsAtBothEnds() {
        // Starting at index 2, c: next wraps to a, back wraps to c, and auto from c wraps to a;
        // after set(null), next returns a.
        Order<String> order = new LoopOrder<String>(list, 2);
        assertEquals("a", order.next());
        assertEquals("c", order.back());
        assertEquals("a", order.auto());
        order.set(null);
        assertEquals("a", order.next());
    }

    @Test
    public void repeatReplaysOnCompletionButStepsOnRequest() {
        // auto at b replays b, while next steps to c and then wraps to a.
        Order<String> order = new RepeatOrder<String>(list, 1);
        assertEquals("b", order.auto());
        assertEquals("c", order.next());
        assertEquals("a", order.next());
    }

    @Test
    public void randomNeverPicksTheCurrentStoryAgain() {
        Order<String> order = new RandomOrder<String>(list, 0);
        String current = "a";
        for (int i = 0; i < 50; i++) {
            // Alternates next and auto for 50 picks; a single-item list is the one case where the
            // current item comes back.
            String picked = i % 2 == 0 ? order.next() : order.auto();
            assertNotEquals(current, picked);
            current = picked;
        }
        List<String> one = new ArrayList<String>(Arrays.asList("x"));
        assertEquals("x", new RandomOrder<String>(one, 0).next());
    }

    @Test
    public void plainOrderStopsAtTheEnds() {
        // At c, the last item, next returns null and the current item stays c.
        Order<String> order = new Order<String>(list, 2);
        assertNull(order.next());
        assertEquals("c", order.current());
        assertEquals("b", order.back());
    }

    @Test
    public void errorsSkipOnUntilEveryStoryFailedInARow() {
        // From a, errors step to b, then c, and the third error in a row returns null; a
        // successful next resets the run, so the following error steps on again.
        Order<String> order = new LoopOrder<String>(list, 0);
        assertEquals("b", order.error());
        assertEquals("c", order.error());
        assertNull(order.error());
        assertEquals("a", order.next());
        assertEquals("b", order.error());
    }
}
