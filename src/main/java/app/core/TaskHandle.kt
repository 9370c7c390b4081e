package app.core

/** A task that a TaskController attaches. */
interface TaskHandle
