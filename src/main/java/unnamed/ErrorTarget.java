/*
 * A single-method interface that receives a ParentJob through parentFailed.
 */
package unnamed;

public interface ErrorTarget {
    void parentFailed(ParentJob owner);
}
