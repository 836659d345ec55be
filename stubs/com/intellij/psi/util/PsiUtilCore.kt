// Stand-in for the IDE platform's lookup of a file's parsed form.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

object PsiUtilCore {
    fun getPsiFile(project: Project, file: VirtualFile) = PsiFile(file)
}
