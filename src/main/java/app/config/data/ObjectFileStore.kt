/*
 * Stores and loads single objects as files using Java serialization. Apart from exists and
 * loadFile, each operation starts a new Thread and reports through the given callback, so
 * callbacks run off the caller's thread. copyFile removes the named file, deleteFile only reports
 * whether it exists, and moveFile copies one file's object to another path, optionally deleting
 * the source. Expected IO errors become callback failures, with the exception's message or a
 * fallback text.
 */
package app.config.data

import experiments.api.BooleanCallback
import experiments.api.FileStore
import experiments.api.ObjectCallback
import experiments.api.PathCallback
import experiments.api.TextCallback
import experiments.api.ValueCallback
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

internal class ObjectFileStore : FileStore {

    private val tag = ObjectFileStore::class.java.name

    // Deletes the file if it is present and reports what happened
    override fun copyFile(directory: File, pathName: String, callback: TextCallback) {
        // A missing file counts as success with an explanatory message; only a failed delete of an
        // existing file is reported as failure.
        Thread(Runnable {
            try {
                val file = File(directory, pathName)
                val message = StringBuilder()
                if (file.exists()) {
                    when (file.delete()) {
                        true -> message.append(pathName).append(" (").append(file.path).append(") has been deleted.")
                        else -> return@Runnable callback.onFailure(Throwable("${pathName} [${file.path}] couldn't be deleted."))
                    }
                } else message.append(pathName).append(" [").append(file.path).append("] does not exists to delete.")
                callback.onSuccess(message.toString())
            } catch (e: IOException) {
                val processCode = e.message.takeUnless { it.isNullOrBlank() }?: "${pathName} [${directory.path}] couldn't be located to delete."
                callback.onFailure(Throwable(processCode, e))
            }
        }).start()
    }

    /**
     * Checks synchronously on the calling thread.
     */
    override fun exists(directory: File, pathName: String) =  File(directory, pathName).exists()

    /**
     * Wraps loadFile on a worker thread and turns both read errors into onFailure.
     */
    override fun readFile(directory: File, pathName: String, callback: ObjectCallback) {
        Thread(Runnable {
            try {
                val objectFile = loadFile(directory, pathName)
                callback.onSuccess("object has been read from ${pathName} [${directory.path}] file.", objectFile)
            } catch (e: IOException) {
                val processCode = e.message.takeUnless { it.isNullOrBlank() }?: "${pathName} [${directory.path}] could not be read."
                callback.onFailure(Throwable(processCode, e))
            } catch (e: ClassNotFoundException) {
                callback.onFailure(Throwable("${pathName} [${directory.path}] could not be read.", e))
            }
        }).start()
    }

    /**
     * Reads on the calling thread and lets IOException and ClassNotFoundException reach the
     * caller, which is how isRunning can catch them.
     */
    override fun loadFile(directory: File, pathName: String): Any {
        val fileIn = FileInputStream(File(directory, pathName))
        val inputStream = ObjectInputStream(fileIn)
        val objectFile = inputStream.readObject()
        inputStream.close()
        fileIn.close()
        return objectFile
    }

    override fun moveFile(source: File, target: File, delete: Boolean, callback: ValueCallback<Any>) {
        Thread(CopyObjectTask(source, target, delete, callback)).start()
    }

    // Only reports whether the file exists; nothing is deleted
    override fun deleteFile(directory: File, pathName: String, callback: BooleanCallback) {
        // A missing file yields false with a message; an existing file yields true with null.
        Thread(Runnable {
            try {
                val found = File(directory, pathName).exists()
                if (found) callback.onResult(true, null)
                else callback.onResult(false, "${pathName} does not exists in ${directory.path}.")
            } catch (e: IOException) {
                val processCode = e.cause?.message?: "${pathName} [${directory.path}] could not be located."
                callback.onResult(false, processCode)
            }
        }).start()
    }

    /**
     * Overwrites any existing file. The object must be Serializable, otherwise the write fails
     * through onFailure.
     */
    override fun writeFile(obj: Any, directory: File, pathName: String, callback: PathCallback) {
        Thread(WriteObjectTask(directory, pathName, obj, callback)).start()
    }

    /**
     * Reads the whole object into memory, writes it to the target (replacing any file there), then
     * hands the object to the callback so the caller can use it without reading again.
     */
    private class CopyObjectTask(private val sourceFile: File, private val targetFile: File,
                                 private val deleteSource: Boolean, private val callback: ValueCallback<Any>) : Runnable {
        override fun run() {
            try {
                val fileIn = FileInputStream(sourceFile)
                val inputStream = ObjectInputStream(fileIn)
                val inObject = inputStream.readObject()
                val fileOut = FileOutputStream(targetFile)
                val outStream = ObjectOutputStream(fileOut)
                outStream.writeObject(inObject)
                outStream.close()
                fileOut.close()
                inputStream.close()
                fileIn.close()

                val message = StringBuilder("${sourceFile.name} [${sourceFile.path}] has been copied to ${targetFile.name} [${targetFile.path}]. ")
                if(deleteSource) {
                    // A source that cannot be deleted is only noted in the message; the call still
                    // succeeds.
                    val deleteMessage = if(sourceFile.delete())"${sourceFile.name} has been deleted."
                    else  "${sourceFile.name} could not be deleted."
                    message.append(deleteMessage)
                }
                callback.onSuccess(message.toString(), inObject)
            } catch (e: IOException) {
                val processCode = e.message.takeUnless { it.isNullOrBlank() }?:
                                  "${sourceFile.name} [${sourceFile.path}] could not be copied to ${targetFile.name} [${targetFile.path}]."
                callback.onFailure(Throwable(processCode, e))
            } catch (e: ClassNotFoundException) {
                callback.onFailure(Throwable("${sourceFile.name} [${sourceFile.path}] could not be copied to ${targetFile.name} [${targetFile.path}].", e))
            }
        }
    }

    /**
     * Writes a single object on a worker thread, sending both success and IO failure through the
     * callback.
     */
    private class WriteObjectTask(private val directory: File, private val pathName: String,
                                  private val obj: Any, private val callback: PathCallback) : Runnable {
        override fun run() {
            try {
                val fileOut = FileOutputStream(File(directory, pathName))
                val outStream = ObjectOutputStream(fileOut)
                outStream.writeObject(obj)
                outStream.close()
                fileOut.close()
                callback.onSuccess("object of [${obj::class.java.name}] has been written into ${pathName} [${directory.path}].")
            } catch (e: IOException) {
                val processCode = e.message.takeUnless { it.isNullOrBlank() }?:
                                  "object of [${obj::class.java.name}] could not be written into ${pathName} [${directory.path}]."
                callback.onFailure(Throwable(processCode, e))
            }
        }
    }
}
