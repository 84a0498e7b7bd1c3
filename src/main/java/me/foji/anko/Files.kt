package me.foji.anko

import java.io.File

/** Creates the file, with its missing parent folders; true when the file exists afterwards. */
fun createFileWithDir(file: File): Boolean {
    file.parentFile?.let { if (!it.exists()) it.mkdirs() }
    if (!file.exists()) {
        file.createNewFile()
    }
    return file.exists()
}

/** Deletes everything inside this folder and keeps the folder; true when nothing is left. */
fun File.deleteFilesInFolder(): Boolean {
    val children = listFiles() ?: return !exists() || isDirectory
    var allDeleted = true
    for (child in children) {
        val deleted = if (child.isDirectory) child.deleteRecursively() else child.delete()
        allDeleted = allDeleted && deleted
    }
    return allDeleted
}
