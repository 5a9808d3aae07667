package com.garrira.android.push.notification;

/**
 * Picks the notification handler for a push action. DefaultNotification is the only handler.
 */
public class NotificationHandlerFactory {
    private static final NotificationHandlerFactory instance = new NotificationHandlerFactory();

    public static NotificationHandlerFactory getInstance() {
        return instance;
    }

    public BaseNotification getHandler(PushAction action) {
        return new DefaultNotification();
    }
}
