/*
 * Package-private empty interface carrying the TypeTag and ContractTag annotations.
 */
package app.core;

@TypeTag
@ContractTag
interface Tagged {}
