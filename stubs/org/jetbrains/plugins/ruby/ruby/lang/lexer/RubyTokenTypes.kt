// Stand-in for the Ruby plugin's token types.
package org.jetbrains.plugins.ruby.ruby.lang.lexer

import com.intellij.psi.tree.IElementType

/**
 * The Ruby plugin defines many more token types than this short list, so no Ruby token outside it
 * can be built here.
 */
enum class RubyTokenTypes : IElementType {
    tSTRING_CONTENT, tESCAPE_SEQUENCE, tREGEXP_CONTENT, tWORDS_CONTENT, tSTRING_DVAR, tINTEGER, tFLOAT,
    tHEREDOC_CONTENT, tCONSTANT, tIVAR, tGVAR, tCVAR, TLINE_COMMENT, tBLOCK_COMMENT, tEND_MARKER,
    tLINE_CONTINUATION, tEOF, tUMINUS, tUPLUS, tFID, tIDENTIFIER, tWHITE_SPACE, tEOL,
    kCLASS, kDEF, kEND, kRETURN, kIF_MODIFIER, tDOT, tASSGN
}
