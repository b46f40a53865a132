package shz;

/**
 * 带层级元数据的树节点, 用于{@link ToList#groupTree(java.util.List)}
 *
 * @param <E> 子节点类型
 */
public interface TreeNodeMetadata<E> extends TreeNode<E> {
    /**
     * @return 层级, 根节点为1
     */
    Integer getLevel();

    String getRootId();

    String getParentId();

    /**
     * @return 路径标识, 以各祖先节点的标识为前缀
     */
    String getTag();
}
