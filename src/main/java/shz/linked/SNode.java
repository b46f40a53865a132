package shz.linked;

/**
 * 单向链表节点, 数据由实现类持有
 */
public interface SNode {
    /**
     * @return 下一个节点, 末尾为null
     */
    SNode next();
}
