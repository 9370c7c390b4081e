package app.core

/** Read-your-writes data that a RywCondition retrieves and checks. */
class RywData
