package tech.velreto.tpdirect.utils.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tech.velreto.tpdirect.model.IEventObserverable;

/**
 * The process-wide bus: post hands the event to every registered observer on the posting thread.
 * Each post walks a snapshot, so an observer may unregister while it handles an event.
 */
public class EventBus implements ITappayEventBus {
    /**
     * Every caller of getDefault shares this one instance and its observer list.
     */
    private static final EventBus defaultInstance = new EventBus();
    private final List<IEventObserverable> observers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return defaultInstance;
    }

    /**
     * An exception thrown by an observer ends delivery to the observers after it.
     */
    @Override
    public void post(Object event) {
        for (IEventObserverable observer : observers) {
            observer.handleEvent(event);
        }
    }

    /**
     * An observer that is registered already is refused.
     */
    @Override
    public synchronized void register(IEventObserverable observer) {
        if (isRegistered(observer)) {
            throw new IllegalStateException("Observer " + observer + " is registered already");
        }
        observers.add(observer);
    }

    @Override
    public void unregister(IEventObserverable observer) {
        // Removing an observer that is not registered does nothing.
        observers.remove(observer);
    }

    @Override
    public boolean isRegistered(IEventObserverable observer) {
        return observers.contains(observer);
    }
}
