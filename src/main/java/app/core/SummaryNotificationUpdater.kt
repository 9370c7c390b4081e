/*
 * Suspending hooks, keyed by notification id or group key, for dismissal, summary click and child
 * removal.
 */
package app.core

interface SummaryNotificationUpdater {
    suspend fun updatePossibleDependentSummaryOnDismiss(notificationId: Int)
    suspend fun clearNotificationOnSummaryClick(groupKey:String);
    suspend fun updateSummaryNotificationAfterChildRemoved(groupKey:String, isCanceled: Boolean)

}
