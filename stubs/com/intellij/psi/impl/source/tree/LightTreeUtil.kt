// Stand-in for the IDE platform's helpers on light syntax trees.
package com.intellij.psi.impl.source.tree

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.psi.tree.TokenSet

object LightTreeUtil {
    fun toFilteredString(ast: LighterAST, node: LighterASTNode, skipTypes: TokenSet?): String =
            when {
                skipTypes != null && node.tokenType in skipTypes -> ""
                node is LighterASTTokenNode -> node.text.toString()
                else -> ast.getChildren(node).joinToString("") { toFilteredString(ast, it, skipTypes) }
            }
}
