package app.core

import androidx.datastore.core.DataStore

/** A source of values kept in a [DataStore]. */
class DataSource(val dataStore: DataStore<*>)
