package app.core

/**
 * A null result means another user, distinct from an empty list for the current user.
 */
interface RebuildOperationsProvider {
    // Returns the ops for the session if the user is the current user, otherwise "null".
    fun getRebuildOperationsIfCurrentUser(uid: String, sessionId: String): List<RebuildOperation>?

}
