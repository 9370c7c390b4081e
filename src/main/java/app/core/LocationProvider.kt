/*
 * Wraps location access through a GoogleApiClient: it reads the last known location, which may be
 * null, and starts or cancels updates delivered to a LocationListener.
 */
package app.core

import android.location.Location
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest

interface LocationProvider {
    fun getLastLocation(client: GoogleApiClient): Location?
    fun requestLocationUpdates(client: GoogleApiClient, request: LocationRequest, listener: LocationListener)
    fun cancelLocationUpdates(client: GoogleApiClient, listener: LocationListener)
}
