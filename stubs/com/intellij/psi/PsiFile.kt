// Stand-in for the IDE platform's parsed file: the file it was read from.
package com.intellij.psi

import com.intellij.openapi.vfs.VirtualFile

class PsiFile(val virtualFile: VirtualFile)
