/*
 * Package-private empty interface, annotated as requiring API level 21.
 */
package app.core;

import androidx.annotation.RequiresApi;

@RequiresApi(21)
interface ApiLevel21Marker {}
