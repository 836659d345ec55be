// Stand-in for the IDE platform's light syntax tree: nested nodes, each token's offset counted
// from the texts of the tokens before it.
package com.intellij.lang

import com.intellij.psi.tree.IElementType

open class LighterASTNode(val tokenType: IElementType, vararg val children: LighterASTNode) {
    var startOffset = 0
        internal set
}

class LighterASTTokenNode(tokenType: IElementType, val text: CharSequence) : LighterASTNode(tokenType)

class LighterAST(root: LighterASTNode) {
    private val parents = HashMap<LighterASTNode, LighterASTNode>()

    init {
        place(root, 0)
    }

    private fun place(node: LighterASTNode, offset: Int): Int {
        node.startOffset = offset
        if (node is LighterASTTokenNode)
            return offset + node.text.length
        return node.children.fold(offset) { end, child -> parents[child] = node; place(child, end) }
    }

    fun getParent(node: LighterASTNode) = parents[node]

    fun getChildren(node: LighterASTNode) = node.children.toList()
}
