// Stand-in for the IDE platform's test finder: a Ruby test file by its naming convention.
package com.intellij.testIntegration

import com.intellij.psi.PsiFile

object TestFinderHelper {
    /**
     * This stub judges by file name alone, unlike the platform, which asks its test finders.
     */
    fun isTest(element: PsiFile): Boolean {
        val name = element.virtualFile.path.substringAfterLast('/')
        return name.endsWith("_test.rb") || name.endsWith("_spec.rb") || name.startsWith("test_")
    }
}
