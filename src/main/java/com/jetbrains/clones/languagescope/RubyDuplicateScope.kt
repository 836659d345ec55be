/*
 * Supplies the Ruby-specific rules a shared duplicate-detection base uses while walking a
 * LighterAST: which files are indexed, which nodes are noise, which tokens are anonymized, how
 * much each node weighs, and which container nodes are never reported as duplicates. The token
 * sets are built lazily on first use and then reused by every call. The anonymization check looks
 * at a token's parent and grandparent, and the call-identifier check calls back into the noise
 * check. What each answer means depends on the index configuration flags inherited from the base.
 */
package com.jetbrains.clones.languagescope

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.impl.source.tree.LightTreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiUtilCore
import com.intellij.testIntegration.TestFinderHelper
import com.jetbrains.clones.languagescope.common.CommonDuplicateScope
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySpaceUtil

class RubyDuplicateScope : CommonDuplicateScope() {

    override val languageName = "Ruby"

    /**
     * Control-flow and jump nodes that weightOf scores 2, which is the highest weight it gives.
     */
    private val statements by lazy {
        TokenSet.create(
                RubyElementTypes.IF_STATEMENT,
                RubyElementTypes.IF_MOD_STATEMENT,
                RubyElementTypes.UNLESS_STATEMENT,
                RubyElementTypes.UNLESS_MOD_STATEMENT,
                RubyElementTypes.CASE_STATEMENT,
                RubyElementTypes.WHILE_STATEMENT,
                RubyElementTypes.WHILE_MOD_STATEMENT,
                RubyElementTypes.UNTIL_STATEMENT,
                RubyElementTypes.UNTIL_MOD_STATEMENT,
                RubyElementTypes.DEFINED_STATEMENT,
                RubyElementTypes.FOR_STATEMENT,
                RubyElementTypes.YIELD_STATEMENT,
                RubyElementTypes.YIELD_CALL,
                RubyElementTypes.RETURN_STATEMENT,
                RubyElementTypes.RETRY_STATEMENT,
                RubyElementTypes.BREAK_STATEMENT,
                RubyElementTypes.NEXT_STATEMENT,
                RubyElementTypes.UNDEF_STATEMENT,
                RubyElementTypes.REDO_STATEMENT,
                RubyElementTypes.RESCUE_MOD_STATEMENT)
    }

    /**
     * Expression and literal nodes that weightOf scores 1, unless an earlier branch there already
     * gave them 2.
     */
    private val expressions by lazy {
        TokenSet.create(
                RubyElementTypes.GROUPED_EXPRESSION,
                RubyElementTypes.UNARY_EXPRESSION,
                RubyElementTypes.MATH_BINARY_EXPRESSION,
                RubyElementTypes.NEGATIVE_EXPRESSION,
                RubyElementTypes.BOOL_BINARY_EXPRESSION,
                RubyElementTypes.BOOL_NEGATIVE_EXPRESSION,
                RubyElementTypes.BOOL_MATCHING_EXPRESSION,
                RubyElementTypes.SHIFT_EXPRESSION,
                RubyElementTypes.BIT_EXPRESSION,
                RubyElementTypes.RANGE_EXPRESSION,
                RubyElementTypes.TERNARY_EXPRESSION,
                RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION,
                RubyElementTypes.MULTI_ASSIGNMENT_EXPRESSION,
                RubyElementTypes.STRING,
                RubyElementTypes.X_STRING,
                RubyElementTypes.NI_STRING,
                RubyElementTypes.WORDS,
                RubyElementTypes.NI_WORDS,
                RubyElementTypes.REGEXP,
                RubyElementTypes.STRINGS,
                RubyElementTypes.INTEGER,
                RubyElementTypes.FLOAT,
                RubyElementTypes.ARRAY,
                RubyElementTypes.IDENTIFIER,
                RubyElementTypes.FID,
                RubyElementTypes.SYMBOL,
                RubyElementTypes.PSEUDO_CONSTANT,
                RubyElementTypes.HEREDOC_VALUE
        )
    }

    /**
     * Literal token kinds that are anonymized only when anonymizeLiterals is set.
     */
    private val literals by lazy {
        TokenSet.create(
                RubyTokenTypes.tSTRING_CONTENT,
                RubyTokenTypes.tESCAPE_SEQUENCE,
                RubyTokenTypes.tREGEXP_CONTENT,
                RubyTokenTypes.tWORDS_CONTENT,
                RubyTokenTypes.tSTRING_DVAR,
                RubyTokenTypes.tINTEGER,
                RubyTokenTypes.tFLOAT,
                RubyTokenTypes.tHEREDOC_CONTENT
        )
    }

    /**
     * Constant and instance, global and class variable tokens, which are anonymized under
     * anonymizeIdentifiers.
     */
    private val identifiers by lazy {
        TokenSet.create(
                RubyTokenTypes.tCONSTANT,
                RubyTokenTypes.tIVAR,
                RubyTokenTypes.tGVAR,
                RubyTokenTypes.tCVAR
        )
    }

    /**
     * Container nodes that are never reported as duplicates themselves. CASE_STATEMENT and
     * GROUPED_EXPRESSION are also in the weighted sets, so they still add weight.
     */
    private val ignored by lazy {
        TokenSet.create(
                RubyElementTypes.LIST_OF_EXPRESSIONS,
                RubyElementTypes.CASE_STATEMENT,
                RubyElementTypes.ELSE_BLOCK,
                RubyElementTypes.GROUPED_EXPRESSION,
                RubyElementTypes.FUNCTION_ARGUMENT_LIST,
                RubyElementTypes.BLOCK_ARGUMENT_LIST,
                RubyElementTypes.COMPOUND_STATEMENT,
                RubyElementTypes.BODY_STATEMENT
        )
    }

    /**
     * Parent node types that make a bare identifier count as a function reference in
     * isCallIdentifier.
     */
    private val calls by lazy {
        TokenSet.create(
                RubyElementTypes.FUNCTION_CALL,
                RubyElementTypes.CALL)
    }

    /**
     * Whitespace plus comment, end-marker, line-continuation and EOF tokens; the union uses the
     * private plus operator declared at the end of the class.
     */
    private val noise by lazy {
        RubySpaceUtil.ALL_WHITESPACES +
                TokenSet.create(
                        RubyTokenTypes.TLINE_COMMENT,
                        RubyTokenTypes.tBLOCK_COMMENT,
                        RubyTokenTypes.tEND_MARKER,
                        RubyTokenTypes.tLINE_CONTINUATION,
                        RubyTokenTypes.tEOF)
    }


    /**
     * A METHOD node counts as a constructor when its first NAME child reads exactly "initialize";
     * a method with no NAME child is not a constructor.
     */
    private fun isConstructor(ast: LighterAST, node: LighterASTNode): Boolean {
        if (node.tokenType != RubyElementTypes.METHOD)
            return false

        val nameElement = ast.getChildren(node)
                .firstOrNull { it.tokenType == RubyElementTypes.NAME }
                ?: return false

        return LightTreeUtil.toFilteredString(ast, nameElement, null) == "initialize"
    }

    // Unary +/- signs are dropped when literals are anonymized
    private fun isAnonymizedUnarySign(node: LighterASTNode) =
            node.tokenType.let{ it == RubyTokenTypes.tUMINUS || it == RubyTokenTypes.tUPLUS} &&
                    indexConfiguration.anonymizeLiterals

    /**
     * Only files in project source content that the test finder does not classify as tests are
     * indexed.
     */
    override fun acceptsFile(project: Project, file: VirtualFile) =
            ProjectFileIndex.getInstance(project).isInSourceContent(file) &&
                    !TestFinderHelper.isTest(PsiUtilCore.getPsiFile(project, file))

    /**
     * A constructor counts as noise as a whole, and so do unary sign tokens when literals are
     * anonymized, so `-1` and `1` compare equal.
     */
    override fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean =
            node.tokenType in noise ||
                    isConstructor(ast, node) ||
                    isAnonymizedUnarySign(node)

    override fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean {
        val parentType = ast.getParent(node)?.tokenType
        // Branch order decides the result. A token under PSEUDO_CONSTANT is never anonymized, even
        // if it would match a later branch. A literal is checked before a function name. Any token
        // no branch names is anonymized.
        return when {
            parentType == RubyElementTypes.PSEUDO_CONSTANT -> false
            node.tokenType in literals -> indexConfiguration.anonymizeLiterals
            parentType == RubyElementTypes.FNAME -> indexConfiguration.anonymizeFunctions
            node.tokenType in identifiers -> indexConfiguration.anonymizeIdentifiers
            node.tokenType == RubyTokenTypes.tFID -> indexConfiguration.anonymizeFunctions
            node.tokenType == RubyTokenTypes.tIDENTIFIER && parentType == RubyElementTypes.IDENTIFIER -> {
                // The non-null assertion holds because parentType was non-null in this branch, so
                // the parent exists.
                if (isCallIdentifier(ast, ast.getParent(node)!!))
                    indexConfiguration.anonymizeFunctions
                else
                    indexConfiguration.anonymizeIdentifiers
            }
            else -> true
        }
    }

    // A bare identifier in a compound statement counts as a call unless it is the last meaningful child
    private fun isCallIdentifier(ast: LighterAST, identifier: LighterASTNode): Boolean {
        // Looks at the parent of the IDENTIFIER node, which is the token's grandparent.
        val parent = ast.getParent(identifier)
        val type = parent?.tokenType
        return when {
            type in calls -> true
            // In `a.b` the identifier `b` starts at offset 2, not at the reference's start of 0,
            // so it is a called member. `a` shares the start offset, so it is treated as a plain
            // identifier.
            type == RubyElementTypes.DOT_REFERENCE ->
                parent.startOffset != identifier.startOffset
            // Noise children are skipped when finding the last child, so a trailing comment does
            // not change which identifier counts as the block's value.
            type == RubyElementTypes.COMPOUND_STATEMENT ->
                ast.getChildren(parent).lastOrNull { !isNoise(ast, it) } != identifier
            else -> false
        }
    }

    override val indexVersion = 2

    /**
     * Runs of sibling nodes are compared only inside compound statements, so a clone can span
     * several consecutive statements.
     */
    override fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean =
            parent.tokenType == RubyElementTypes.COMPOUND_STATEMENT

    override fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean =
            node.tokenType in ignored

    /**
     * Statements and any direct child of a compound statement score 2, other expressions score 1,
     * and everything else scores 0. An INTEGER written as a statement on its own gets 2 from the
     * parent branch; inside `x + 1` it gets 1.
     */
    override fun weightOf(ast: LighterAST, node: LighterASTNode): Int =
            when {
                node.tokenType in statements -> 2
                ast.getParent(node)?.tokenType == RubyElementTypes.COMPOUND_STATEMENT -> 2
                node.tokenType in expressions -> 1
                else -> 0
            }

    /**
     * Unions two token sets; `noise` depends on it.
     */
    private operator fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)

}
