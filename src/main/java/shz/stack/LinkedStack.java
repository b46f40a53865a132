/*
 * Base for linked stacks whose subclasses set head and size when they relink SNode chains, with
 * get reading an element out of a node. Iteration follows next() from head until null.
 */
package shz.stack;

import java.util.Iterator;

import shz.linked.SNode;

/**
 * LinkedStack
 * @param <E> 元素类型
 */
public abstract class LinkedStack<E> implements Iterable<E> {
    protected SNode head;
    protected int size;
    
    protected LinkedStack() {}
    
    /**
     * 返回指定的节点数据
     * @param node 节点
     * @return 数据
     */
    protected abstract E get(SNode node);
    
    public final class LinkedStackIterator implements Iterator<E> {
        private SNode current = head;

        @Override
        public boolean hasNext() { return current != null; }

        @Override
        public E next() {
            E val = get(current);
            current = current.next();
            return val;
        }
    }
    
    @Override
    public Iterator<E> iterator() {
        return new LinkedStackIterator();
    }
    
    public int size() { return size; }
    
    /**
     * Emptiness is judged by head, not size, so both must be kept in step.
     */
    public boolean isEmpty() { return head == null; }
}
