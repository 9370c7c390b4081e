/*
 * Declares suspending processing calls, each returning Done or null.
 */
package app.core

interface NotificationProcessor {
    suspend fun process(): Done?
    suspend fun processNotification(
        notification: NotificationCenter.Notification2,
        notificationId: Int
    ): Done?
}
