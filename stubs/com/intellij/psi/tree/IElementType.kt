// Stand-in for the IDE platform's node type: a kind of node, printed by its name.
package com.intellij.psi.tree

interface IElementType
