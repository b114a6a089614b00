/*
 * Lazily creates and persists one user ID, returning the stored value until resetUserId clears it.
 */
package com.moloco.sdk.internal.services.usertracker

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class UserIdManager(
    private val idGenerator: UserIdGenerator,
    private val idRepository: UserIdRepository,
) : UserIdService {
    /**
     * Both methods share this lock, so concurrent first calls cannot each generate and save a
     * different ID.
     */
    private val mutex = Mutex()
    override suspend fun resetUserId() {
        mutex.withLock {
            idRepository.clearUserId()
        }
    }

    override suspend fun getUserId(): String =
        mutex.withLock {
            val existingId = idRepository.getStoredUserId()
            if (existingId != null) {
                return@withLock existingId
            }
            val newId = idGenerator.generateId()
            idRepository.saveUserId(newId)
            newId
        }
}
