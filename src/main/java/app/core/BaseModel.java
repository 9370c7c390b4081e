/*
 * Abstract base type that implements Encodable and adds no members of its own.
 */
package app.core;

public abstract class BaseModel implements Encodable {

}
