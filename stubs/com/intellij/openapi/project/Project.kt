// Stand-in for the IDE platform's project: its source roots.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

class Project(vararg val sourceRoots: VirtualFile)
