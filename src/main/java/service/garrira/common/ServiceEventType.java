package service.garrira.common;

/**
 * Channels of the service EventBus2.
 */
public class ServiceEventType {
    /** Login results, as a bundle with LoginConstants.KEY_LOGIN_RESULT_NAME. */
    public static final String LOGIN = LoginConstants.LOGIN_CHANNEL;
}
