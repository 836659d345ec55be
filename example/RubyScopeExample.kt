/*
 * Builds by hand the light syntax tree of the Ruby class shown on main. It then prints, node by
 * node, what a RubyDuplicateScope answers for it, and finally which of three paths the scope
 * accepts. The helpers n, t, id and method put nodes into the shapes the scope inspects. walk
 * visits them depth first through one shared LighterAST and stops under any noise node.
 */
import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import com.jetbrains.clones.languagescope.RubyDuplicateScope
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.*
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes.*

private fun n(type: IElementType, vararg children: LighterASTNode) = LighterASTNode(type, *children)

private fun t(type: IElementType, text: String) = LighterASTTokenNode(type, text)

private fun id(name: String) = n(IDENTIFIER, t(tIDENTIFIER, name))

/**
 * The name sits under NAME and then FNAME, the only shape in which the scope treats initialize as
 * noise, so the whole initialize method prints as one noise line.
 */
private fun method(name: String, vararg body: LighterASTNode) =
        n(METHOD, t(kDEF, "def "), n(NAME, n(FNAME, t(tIDENTIFIER, name))),
                n(BODY_STATEMENT, n(COMPOUND_STATEMENT, *body)), t(kEND, "end"))

// Walks the tree as the finder does, printing one line per node.
private fun walk(scope: CommonDuplicateScope, ast: LighterAST, node: LighterASTNode, depth: Int) {
    val line = "  ".repeat(depth) + node.tokenType + ((node as? LighterASTTokenNode)?.let { " '${it.text}'" } ?: "")
    // A noise node prints alone and its children are never visited, just as noise subtrees drop
    // out of hashing.
    if (scope.isNoise(ast, node))
        return println("$line: noise")
    // Every node that is not noise prints a weight, but only tokens print anonymized or kept.
    val marks = listOfNotNull("weight ${scope.weightOf(ast, node)}",
            (node as? LighterASTTokenNode)?.let { if (scope.isAnonymized(ast, it)) "anonymized" else "kept" },
            "ignored".takeIf { scope.isIgnoredAsDuplicate(ast, node) },
            "runs".takeIf { scope.shouldAnalyzeChildSubsequences(ast, node) })
    println("$line: ${marks.joinToString()}")
    ast.getChildren(node).forEach { walk(scope, ast, it, depth + 1) }
}

/**
 * Does the host's part for this Ruby code:
 *
 *     class Point
 *       def initialize
 *         @x = 0
 *       end
 *       def dist
 *         return -1 if @x.nil?
 *         puts list.size
 *         # done
 *         list
 *       end
 *     end
 */
fun main() {
    // Token texts carry their own spaces, so the tree holds no white space tokens.
    val root = n(CLASS, t(kCLASS, "class "), t(tCONSTANT, "Point"), n(BODY_STATEMENT, n(COMPOUND_STATEMENT,
            method("initialize", n(ASSIGNMENT_EXPRESSION, t(tIVAR, "@x"), t(tASSGN, "="), n(INTEGER, t(tINTEGER, "0")))),
            method("dist",
                    n(IF_MOD_STATEMENT,
                            n(RETURN_STATEMENT, t(kRETURN, "return "), n(UNARY_EXPRESSION, t(tUMINUS, "-"), n(INTEGER, t(tINTEGER, "1")))),
                            t(kIF_MODIFIER, " if "), n(DOT_REFERENCE, t(tIVAR, "@x"), t(tDOT, "."), n(FID, t(tFID, "nil?")))),
                    n(FUNCTION_CALL, id("puts"), n(LIST_OF_EXPRESSIONS, n(DOT_REFERENCE, id("list"), t(tDOT, "."), id("size")))),
                    t(TLINE_COMMENT, "# done"),
                    id("list")))), t(kEND, "end"))
    val scope: CommonDuplicateScope = RubyDuplicateScope()
    // With this off, dist, nil?, puts and size print kept, while both uses of list, as receiver
    // and as the last value, stay anonymized.
    scope.indexConfiguration.anonymizeFunctions = false
    walk(scope, LighterAST(root), root, 0)
    val project = Project(VirtualFile("/app/lib"))
    // Expected: point.rb is accepted, point_test.rb is refused as a test, and /tmp/point.rb is
    // refused as lying outside /app/lib.
    for (path in listOf("/app/lib/point.rb", "/app/lib/point_test.rb", "/tmp/point.rb"))
        println("$path: ${if (scope.acceptsFile(project, VirtualFile(path))) "accepted" else "refused"}")
}
