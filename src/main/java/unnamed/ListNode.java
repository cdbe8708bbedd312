package unnamed;

/**
 * One entry of an IntKeyMap bucket chain.
 */
public class ListNode {
    int key;
    ListNode next;
    Object payload;
}
