// Stand-in for the editor's syntax tree: a root node whose children are the top-level values.
package fleet.lang.intellij.common

import kotlinx.serialization.json.JsonElement

class SyntaxNode(val element: JsonElement?, val children: List<SyntaxNode> = emptyList()) {
  var nextSibling: SyntaxNode? = null
    private set

  init {
    children.zipWithNext { a, b -> a.nextSibling = b }
  }

  fun firstChild(): SyntaxNode? = children.firstOrNull()
}

class IntellijMarkersAST(private val root: SyntaxNode) {
  fun root(): SyntaxNode = root
}
