package app.core

/**
 * Both lookups take maps keyed by a String, then by RywKey per entry.
 */
interface RywCondition {
    val id: String

    /**
     * Retrieves the data for this condition from the given map.
     */
    fun getRywData(data: Map<String, Map<RywKey, RywData>>): RywData?

    /**
     * Returns true if the provided data meets this condition.
     */
    fun isMet(data: Map<String, Map<RywKey, RywData>>): Boolean
}
