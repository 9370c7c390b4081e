package app.core

/** The request a SuspendCollector is invoked with and hands to its action. */
interface Request2
