package service.garrira.common;

/**
 * The service event bus under the name some publishers use.
 */
public class EventCenter {
    public static EventBus2 getInstance() {
        return EventBus2.getInstance();
    }
}
