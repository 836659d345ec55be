// Stand-in for the Ruby plugin's white space tokens.
package org.jetbrains.plugins.ruby.ruby.lang.psi

import com.intellij.psi.tree.TokenSet
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes

object RubySpaceUtil {
    val ALL_WHITESPACES = TokenSet.create(RubyTokenTypes.tWHITE_SPACE, RubyTokenTypes.tEOL)
}
