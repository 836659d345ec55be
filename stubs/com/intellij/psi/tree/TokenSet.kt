// Stand-in for the IDE platform's set of node types.
package com.intellij.psi.tree

class TokenSet private constructor(private val types: Set<IElementType>) {

    operator fun contains(type: IElementType?) = type in types

    companion object {
        fun create(vararg types: IElementType) = TokenSet(types.toSet())

        fun orSet(vararg sets: TokenSet) = TokenSet(sets.flatMapTo(HashSet()) { it.types })
    }
}
