/*
 * Empty marker interface whose use RestrictTo limits to the same library group.
 */
package app.core;

import androidx.annotation.RestrictTo;

@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP})
public interface LibraryGroupApi {
}
