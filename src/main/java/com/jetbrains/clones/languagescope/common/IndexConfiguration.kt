package com.jetbrains.clones.languagescope.common

/**
 * A scope's index settings: which kinds of token are replaced by placeholders.
 */
class IndexConfiguration {
    /**
     * All three default to true, so a new scope anonymizes every kind.
     */
    var anonymizeLiterals = true
    var anonymizeFunctions = true
    var anonymizeIdentifiers = true
}
