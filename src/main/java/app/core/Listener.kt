package app.core

/** A listener; SessionListener narrows it to sessions. */
interface Listener
