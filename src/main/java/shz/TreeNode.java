package shz;

import java.util.List;

/**
 * 树节点
 *
 * @param <E> 子节点类型
 */
public interface TreeNode<E> {
    String getId();

    /**
     * The children are of type E, which need not be this interface itself.
     */
    List<E> getChildes();

    void setChildes(List<E> childes);
}
