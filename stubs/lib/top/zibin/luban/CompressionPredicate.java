// Stand-in for Luban 1.x (top.zibin:Luban), written for this project: decides which paths are
// compressed; the others are handed back unchanged.
package top.zibin.luban;

public interface CompressionPredicate {
    boolean apply(String path);
}
