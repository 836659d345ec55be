// Stand-in for the IDE platform's index of where a project's files lie.
package com.intellij.openapi.roots

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path

class ProjectFileIndex private constructor(private val project: Project) {

    fun isInSourceContent(file: VirtualFile) =
            project.sourceRoots.any { Path.of(file.path).startsWith(it.path) }

    companion object {
        fun getInstance(project: Project) = ProjectFileIndex(project)
    }
}
