/*
 * Pairs a Notification with an EventResult as two read-only properties.
 */
package app.core

interface NotificationResult {
    val notification:Notification;
    val result:EventResult;
}
