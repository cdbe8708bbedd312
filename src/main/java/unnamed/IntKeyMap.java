/*
 * Looks up objects by int key in 16 chained buckets; masking the sign bit keeps negative keys on a
 * valid bucket, and a miss returns null.
 */
package unnamed;

public class IntKeyMap {
    private ListNode[] buckets = new ListNode[16]; // bucket array

    public Object get(int key) {
        ListNode entry = this.buckets[(key & 0x7fffffff) % this.buckets.length];
        while (entry != null && entry.key != key) {
            entry = entry.next;
        }
        if (entry != null) {
            return entry.payload;
        }
        return null;
    }

}
