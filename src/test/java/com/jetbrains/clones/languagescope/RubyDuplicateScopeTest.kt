/*
 * Checks RubyDuplicateScope's answers on small hand-built trees. Helpers build the nodes and wrap
 * them in a LighterAST so the scope can look up parents. Tests flip the shared indexConfiguration
 * to see each kind of token follow its own setting. JUnit creates a fresh class instance for each
 * test, so a setting changed in one test is back at its default in the next.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes.*
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RubyDuplicateScopeTest {

    private val scope = RubyDuplicateScope()
    private val config = scope.indexConfiguration

    private fun n(type: IElementType, vararg children: LighterASTNode) = LighterASTNode(type, *children)

    /**
     * Every token reads x, so a check that depends on a name must build its token itself.
     */
    private fun t(type: IElementType) = LighterASTTokenNode(type, "x")

    private fun id() = n(IDENTIFIER, t(tIDENTIFIER))

    /**
     * The node is its own root here, so it has no parent.
     */
    private fun noise(node: LighterASTNode) = scope.isNoise(LighterAST(node), node)

    /** Whether the first token at or below the node is anonymized. */
    private fun anonymized(top: LighterASTNode, ast: LighterAST = LighterAST(top)): Boolean {
        var node = top
        // Follows first children down to a token; an inner node with no children would throw here.
        while (node !is LighterASTTokenNode) node = node.children.first()
        // The default tree is rooted at top, so a check that depends on ancestors above top must
        // pass the larger tree.
        return scope.isAnonymized(ast, node)
    }

    @Test
    fun `only source files that are not tests are accepted`() {
        val project = Project(VirtualFile("/app/lib"))
        assertTrue(scope.acceptsFile(project, VirtualFile("/app/lib/point.rb")))
        assertFalse(scope.acceptsFile(project, VirtualFile("/app/point.rb")))
        assertFalse(scope.acceptsFile(project, VirtualFile("/app/lib/point_test.rb")))
    }

    @Test
    fun `white space, comments, initialize and unary signs are noise`() {
        fun method(name: String) = n(METHOD, t(kDEF), n(NAME, n(FNAME, LighterASTTokenNode(tIDENTIFIER, name))))
        assertTrue(noise(t(tWHITE_SPACE)))
        assertTrue(noise(t(TLINE_COMMENT)))
        assertTrue(noise(method("initialize")))
        assertFalse(noise(method("init")))
        // Without the NAME wrapper the same name is not noise.
        assertFalse(noise(n(METHOD, n(FNAME, LighterASTTokenNode(tIDENTIFIER, "initialize")))))
        assertTrue(noise(t(tUMINUS)))
        config.anonymizeLiterals = false
        // Unary minus counts as noise only while literals are anonymized.
        assertFalse(noise(t(tUMINUS)))
    }

    @Test
    fun `tokens follow the setting of their kind`() {
        // An integer under PSEUDO_CONSTANT stays as it is even with literal anonymizing on.
        assertFalse(anonymized(n(PSEUDO_CONSTANT, t(tINTEGER))))
        val tokens = listOf(n(INTEGER, t(tINTEGER)), n(FNAME, t(tIDENTIFIER)), n(FID, t(tFID)), t(tIVAR), t(kDEF))
        fun answers() = tokens.map { anonymized(it) }
        assertEquals(listOf(true, true, true, true, true), answers())
        config.anonymizeLiterals = false
        assertEquals(listOf(false, true, true, true, true), answers())
        config.anonymizeLiterals = true
        config.anonymizeFunctions = false
        // The function setting covers both FNAME and FID, and the kDEF keyword stays anonymized
        // under every setting tried.
        assertEquals(listOf(true, false, false, true, true), answers())
        config.anonymizeFunctions = true
        config.anonymizeIdentifiers = false
        assertEquals(listOf(true, true, true, false, true), answers())
    }

    @Test
    fun `identifiers used as calls follow the function setting, others the identifier setting`() {
        config.anonymizeFunctions = false
        assertFalse(anonymized(n(FUNCTION_CALL, id())))
        val receiver = id()
        val method = id()
        // The receiver before the dot follows the identifier setting, and the name after it
        // follows the function setting.
        val ast = LighterAST(n(DOT_REFERENCE, receiver, t(tDOT), method))
        assertTrue(anonymized(receiver, ast))
        assertFalse(anonymized(method, ast))
        val called = id()
        val last = id()
        // A bare identifier that is not the last statement counts as a call, and the last one
        // counts as a value even though a comment follows it.
        val statements = LighterAST(n(COMPOUND_STATEMENT, called, last, t(TLINE_COMMENT)))
        assertFalse(anonymized(called, statements))
        assertTrue(anonymized(last, statements))
    }

    @Test
    fun `statements and statement list children weigh 2, other expressions 1`() {
        val nodes = listOf(n(IF_STATEMENT), n(MATH_BINARY_EXPRESSION, n(INTEGER)), n(INTEGER), n(NAME))
        val (statement, sum, integer, name) = nodes
        // IF_STATEMENT weighs 2 as a statement and the sum weighs 2 as a statement list child. The
        // integer under ARRAY weighs 1 and NAME weighs 0.
        val ast = LighterAST(n(FUNCTION_CALL, statement, n(COMPOUND_STATEMENT, sum), n(ARRAY, integer), name))
        assertEquals(listOf(2, 2, 1, 0), nodes.map { scope.weightOf(ast, it) })
    }

    @Test
    fun `wrappers are never reported and only statement lists are searched for runs`() {
        // None of the queried nodes lies in this tree, so none has a parent in it.
        val ast = LighterAST(n(COMPOUND_STATEMENT))
        assertTrue(scope.isIgnoredAsDuplicate(ast, n(COMPOUND_STATEMENT)))
        assertTrue(scope.isIgnoredAsDuplicate(ast, n(CASE_STATEMENT)))
        assertFalse(scope.isIgnoredAsDuplicate(ast, n(IF_STATEMENT)))
        assertTrue(scope.shouldAnalyzeChildSubsequences(ast, n(COMPOUND_STATEMENT)))
        assertFalse(scope.shouldAnalyzeChildSubsequences(ast, n(BODY_STATEMENT)))
    }
}
