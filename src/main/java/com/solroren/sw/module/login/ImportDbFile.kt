/*
 * Imports database files that the user picked into the app's database directory. onAsyncImportFile
 * reads the picker's result Intent and passes its single URI, and then each clip item, to
 * loadDBFromUriPath one after another. For each URI, getAllDBFromUriPath copies the file on the IO
 * dispatcher if its path contains ".db". Each copied file then goes to CoreApplication.upgradeDb,
 * and its base name is registered with DbManager. After each URI, the fragment's orientation is
 * unlocked and all its views are enabled on the main thread.
 */
package com.solroren.sw.module.login

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.coroutineScope
import com.solroren.sw.corelib.CoreApplication
import com.solroren.sw.corelib.db.DbManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow

object ImportDbFile {

    /**
     * launchWhenStarted suspends the body whenever the fragment's lifecycle drops below STARTED,
     * so imports only progress while it is visible.
     */
    fun onAsyncImportFile(fragment: DbManagerFragment, data: Intent): Job = fragment.lifecycle.coroutineScope.launchWhenStarted {
        data.data?.let { loadDBFromUriPath(fragment, it) }
        data.clipData?.let { clipData ->
            (0 until clipData.itemCount).asFlow()
                .collect { loadDBFromUriPath(fragment, clipData.getItemAt(it).uri) }
        }
    }

    private suspend fun loadDBFromUriPath(activity: DbManagerFragment, data: Uri) {
        withContext(Dispatchers.IO) {
            try {
                getAllDBFromUriPath(activity, data)
                    .forEach { filePath ->
                        val fl = filePath.toString()
                        // For example, "/data/databases/shop.db" gives "shop"; a name without a
                        // dot throws here and is caught below.
                        var name = fl.substring(fl.lastIndexOf("/") + 1)
                        name = name.substring(0, name.lastIndexOf("."))
                        CoreApplication.upgradeDb(filePath, null)
                        DbManager.addDbName(name)
                    }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        // This runs even after a failed copy, because IO and runtime exceptions are caught above.
        withContext(Dispatchers.Main) {
            activity.lockOrientation(false)
            activity.enableAllViews(true)
        }
    }

    private suspend fun getAllDBFromUriPath(activity: DbManagerFragment, uri: Uri): ArrayList<File> {
        val filePaths = ArrayList<File>()
        uri.path?.let { path ->
            if (path.lowercase(Locale.getDefault()).contains(".db".lowercase(Locale.getDefault()))) {
                val contentResolver = activity.requireContext().contentResolver
                val dbPath = activity.requireContext().getDatabasePath("1").parentFile?.absolutePath +
                        "/" + path.substring(path.lastIndexOf("/") + 1)
                val file = File(dbPath)
                val existed = file.exists()
                // For a new path, this creates a directory at the file's path; the check below
                // deletes it so FileOutputStream can create a plain file.
                if (!file.exists()) {
                    file.mkdirs()
                    file.createNewFile()
                }
                if (file.exists() && file.isDirectory)
                    file.delete()
                try {
                    contentResolver.openInputStream(uri)?.use { input ->
                        FileOutputStream(file).use { output ->
                            val buffer = ByteArray(1024)
                            var read: Int
                            while (input.read(buffer).also { read = it } != -1) {
                                output.write(buffer, 0, read)
                            }
                            output.close()
                        }
                        input.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The file is removed only if this call created it, and the empty list means
                    // nothing is upgraded.
                    if (!existed) file.delete()
                    return filePaths
                }
                Log.i("getAllDBFromUriPath", "${file.canRead()} ${file.canWrite()}")
                filePaths.add(file)
            }
            else
                withContext(Dispatchers.Main) {
                    Toast.makeText(activity.context, "Проблема з файлом", Toast.LENGTH_LONG).show()
                }
        }
        return filePaths
    }
}
