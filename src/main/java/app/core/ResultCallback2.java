/*
 * ResultCallback specialised to Object, carrying two marker annotations and adding no members.
 */
package app.core;

@ContractMarker
@UsageMarker
public interface ResultCallback2 extends ResultCallback<Object> {}
