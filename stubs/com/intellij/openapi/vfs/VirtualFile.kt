// Stand-in for the IDE platform's file: a path.
package com.intellij.openapi.vfs

class VirtualFile(val path: String)
