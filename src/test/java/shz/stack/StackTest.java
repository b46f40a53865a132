/*
 * Tests two stack base classes by subclassing them. IntStack owns its array and calls ArrayStack's
 * beforePush and afterPop hooks, which decide growth and shrinking and call back into resize and
 * setNull. StrStack builds its own nodes and lets LinkedStack iterate them from the head. Both
 * stacks are checked to iterate top to bottom.
 */
package shz.stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import shz.linked.SNode;

public class StackTest {
    /** The caller's array-backed stack. */
    static class IntStack extends ArrayStack<Integer> {
        /**
         * Storage belongs to the subclass; the base tracks size and capacity and calls resize when
         * capacity must change, so the array length must follow capacity.
         */
        Object[] items = new Object[DEFAULT_CAPACITY];

        IntStack() {
            super(DEFAULT_CAPACITY);
        }

        /**
         * beforePush runs before the write so that a slot at index size exists.
         */
        void push(int e) {
            beforePush();
            items[size++] = e;
        }

        int pop() {
            // size drops first so get reads the top element; afterPop then clears that slot and
            // may shrink.
            int e = get(--size);
            afterPop();
            return e;
        }

        @Override
        protected Integer get(int index) {
            return (Integer) items[index];
        }

        @Override
        protected void resize(int newCapacity) {
            items = Arrays.copyOf(items, newCapacity);
            // capacity must be updated here because the base class decides growth and shrinking
            // from it.
            capacity = newCapacity;
        }

        @Override
        protected void setNull(int index) {
            items[index] = null;
        }
    }

    private static <E> List<E> list(Iterable<E> it) {
        List<E> list = new ArrayList<>();
        it.forEach(list::add);
        return list;
    }

    @Test
    public void arrayStackGrowsShrinksAndIteratesTopDown() {
        IntStack stack = new IntStack();
        for (int i = 0; i < 9; ++i) stack.push(i);
        // Nine pushes grow the capacity to 16, and 65 elements reach 96.
        assertEquals(16, stack.capacity);
        for (int i = 9; i < 65; ++i) stack.push(i);
        assertEquals(96, stack.capacity);
        assertEquals(65, stack.size());

        assertEquals(64, stack.pop());
        // The vacated slot is cleared through setNull.
        assertNull(stack.items[64]);
        // At size 42 the target 43 + 21 = 64 is at most 96 / 1.5: shrink to 64.
        while (stack.size() > 42) stack.pop();
        assertEquals(64, stack.capacity);
        while (stack.size() > 3) stack.pop();
        // Iteration runs top to bottom, and with three left the capacity has fallen below 16.
        assertEquals(Arrays.asList(2, 1, 0), list(stack));
        assertTrue(stack.capacity < 16);
    }

    /** The caller's linked stack with its own node type. */
    static class Node implements SNode {
        final String value;
        final Node next;

        Node(String value, Node next) {
            this.value = value;
            this.next = next;
        }

        @Override
        public SNode next() {
            return next;
        }
    }

    static class StrStack extends LinkedStack<String> {
        void push(String value) {
            // Head is written directly, so the subclass must also keep size in step.
            head = new Node(value, (Node) head);
            ++size;
        }

        @Override
        protected String get(SNode node) {
            return ((Node) node).value;
        }
    }

    @Test
    public void linkedStackIteratesFromTheHead() {
        StrStack stack = new StrStack();
        assertTrue(stack.isEmpty());
        // An empty stack iterates over nothing.
        assertEquals(Arrays.asList(), list(stack));
        stack.push("a");
        stack.push("b");
        stack.push("c");
        assertFalse(stack.isEmpty());
        assertEquals(3, stack.size());
        assertEquals(Arrays.asList("c", "b", "a"), list(stack));
    }
}
