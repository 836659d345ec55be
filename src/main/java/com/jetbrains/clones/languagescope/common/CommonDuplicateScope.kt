package com.jetbrains.clones.languagescope.common

import com.intellij.lang.LighterAST
import com.intellij.lang.LighterASTNode
import com.intellij.lang.LighterASTTokenNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/**
 * The base through which the duplicate finder talks to each language scope.
 */
abstract class CommonDuplicateScope {

    abstract val languageName: String

    /**
     * Raised with each change to how tokens are anonymized, skipped or weighted, since such a
     * change changes the stored hashes.
     */
    abstract val indexVersion: Int

    /**
     * There is one settings object per scope, but its fields stay mutable; the example and tests
     * change them after construction.
     */
    val indexConfiguration = IndexConfiguration()

    /**
     * Only the files accepted here are indexed.
     */
    abstract fun acceptsFile(project: Project, file: VirtualFile): Boolean

    /**
     * Noise nodes, with all below them, are left out of hashing.
     */
    abstract fun isNoise(ast: LighterAST, node: LighterASTNode): Boolean

    /**
     * Whether a token's text is replaced by a placeholder before hashing.
     */
    abstract fun isAnonymized(ast: LighterAST, node: LighterASTTokenNode): Boolean

    /**
     * Whether the parent's children are searched for duplicated runs of consecutive children.
     */
    abstract fun shouldAnalyzeChildSubsequences(ast: LighterAST, parent: LighterASTNode): Boolean

    /**
     * A node ignored here still adds weight, but is never reported as a duplicate on its own.
     */
    abstract fun isIgnoredAsDuplicate(ast: LighterAST, node: LighterASTNode): Boolean

    /**
     * This is how much a node adds to a duplicate's size. It may be 0, as the Ruby scope gives a
     * NAME node.
     */
    abstract fun weightOf(ast: LighterAST, node: LighterASTNode): Int
}
