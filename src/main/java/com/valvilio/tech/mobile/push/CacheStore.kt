/*
 * Persists one RegistrationModel to the file "register_req_params" in the app's files directory
 * using Java object serialization. Reads, writes and deletes all take one shared ReentrantLock.
 * Because the lock is reentrant, a write can call the delete method while it already holds the
 * lock. An update reads, copies the model with a new access token and writes it back in two
 * separate lock holds, so another thread's write can land between them. A class mismatch during
 * deserialization is reported through PushManager.errorCallback and produces null.
 */
package com.valvilio.tech.mobile.push

import android.content.Context
import com.valvilio.tech.mobile.push.model.RegistrationModel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Cache Store to write & read the registration params.
 */

internal object CacheStore {

    private val log = PushLogger(CacheStore::class.java.simpleName)

    /**
     * This is a single lock for the whole object, so file operations from any thread are
     * serialized.
     */
    private val cacheLock: Lock = ReentrantLock()

    /**
     * Writes the registration params into the cache file.
     */
    internal fun writeRegisterParamsIntoCache(context: Context, registrationModel: RegistrationModel) =
        cacheLock.withLock {
            // The old file is removed first. Re-taking cacheLock inside the delete call works
            // because the lock is reentrant.
            deleteRegisterParamsFromCache(context)
            val cacheFile = File(context.filesDir, "register_req_params")
            val fileOutputStream = FileOutputStream(cacheFile)
            val objectOutputStream = ObjectOutputStream(fileOutputStream)
            objectOutputStream.writeObject(registrationModel)
            objectOutputStream.close()
            fileOutputStream.close()
            log.debug("${Thread.currentThread()} : Data has been written into the cache. $registrationModel")
        }

    /**
     * Deletes the registration params from the cache file.
     */
    internal fun deleteRegisterParamsFromCache(context: Context) = cacheLock.withLock {
        var isExists = false
        var isDeleted = false
        val cacheFile = File(context.filesDir, "register_req_params")
        // The file is deleted only when it exists, so isDeleted stays false for a missing file.
        cacheFile.takeIf { it.exists() }?.also {
            isExists = true
            isDeleted = cacheFile.delete()
        }
        log.debug("${Thread.currentThread()} : Cache file Name = ${cacheFile.name}, " +
                "isExists = $isExists, " +
                "isDeleted= $isDeleted, " +
                "path = [${cacheFile.path}].")
    }

    /**
     * Updates the access token in the cached registration params.
     */
    internal fun updateRegisterParamsInCache(context: Context, accessToken: String) {
        // When nothing is cached, or the cache can't be read, the new token is dropped and no file
        // is written.
        readRegisterParamsFromCache(context)?.also {
            // Every field except the access token is copied unchanged from the cached model.
            val updatedModel = RegistrationModel(
                accessToken,
                it.pnpClientIdentifier,
                it.pnpClientSecret,
                it.userIdentifier,
                it.deviceToken,
                it.options
            )
            writeRegisterParamsIntoCache(context, updatedModel)
        }
    }

    /**
     * Reads the registration params from the cache file.
     */
    internal fun readRegisterParamsFromCache(context: Context): RegistrationModel? {
        val data: RegistrationModel? = cacheLock.withLock {
            val cacheFile = File(context.filesDir, "register_req_params")
            var model: RegistrationModel? = null
            // A missing cache file yields null without opening any stream.
            if (cacheFile.exists()) {
                val fileInputStream = FileInputStream(cacheFile)
                val objectInputStream = ObjectInputStream(fileInputStream)
                model = readData(objectInputStream)
                objectInputStream.close()
                fileInputStream.close()
                log.debug("${Thread.currentThread()} : Data has been read from cache.")
            }
            model
        }
        log.debug("data = $data")
        return data
    }

    /**
     * Only InvalidClassException is caught here. Other read failures, such as an IOException or a
     * ClassCastException from the cast, propagate to the caller.
     */
    internal fun readData(objectInputStream: ObjectInputStream): RegistrationModel? {
        val data: RegistrationModel?
        try {
            data = objectInputStream.readObject() as RegistrationModel
        } catch (e: InvalidClassException) {
            log.error(e, "Data could not be read from register_req_params")
            // The safe call skips reporting when no error callback is set, but null is still
            // returned.
            PushManager.errorCallback?.invoke(
                PushManager.PnpException(
                    "Failed to do auto register/unregister, please register/unregister manually.", e
                )
            )
            return null
        }
        return data
    }

}
