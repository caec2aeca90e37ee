/*
 * Receives each event posted on a bus it is registered with.
 */
package tech.velreto.tpdirect.model;

public interface IEventObserverable {
    void handleEvent(Object event);
}
