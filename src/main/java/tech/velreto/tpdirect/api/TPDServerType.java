/*
 * The two server environments that the SDK can use: Sandbox or Production.
 */
package tech.velreto.tpdirect.api;

public enum TPDServerType {
    Sandbox,
    Production
}
