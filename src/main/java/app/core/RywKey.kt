package app.core

/** The key of one entry of read-your-writes data that a RywCondition looks up. */
class RywKey
