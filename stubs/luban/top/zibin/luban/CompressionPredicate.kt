// Stand-in for top.zibin.luban.CompressionPredicate: whether the file at a path is compressed.
package top.zibin.luban

fun interface CompressionPredicate {
    fun apply(path: String): Boolean
}
