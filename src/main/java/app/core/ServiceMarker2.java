/*
 * Package-private empty interface that only carries KeepAnnotation.
 */
package app.core;

@KeepAnnotation
interface ServiceMarker2 {

}
