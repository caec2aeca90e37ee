/*
 * The register, unregister, post and lookup operations an event bus offers its observers.
 */
package tech.velreto.tpdirect.utils.eventbus;

import tech.velreto.tpdirect.model.IEventObserverable;

public interface ITappayEventBus {
    void post(Object event);

    void register(IEventObserverable observer);

    void unregister(IEventObserverable observer);

    boolean isRegistered(IEventObserverable observer);
}
