/*
 * Supplies a UUID through a suspending call, so the lookup may suspend.
 */
package app.core

import java.util.UUID

interface IdProvider {
    suspend fun getId(): UUID
}
