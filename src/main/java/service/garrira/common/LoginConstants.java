package service.garrira.common;

public class LoginConstants {
    public static  String loginType = "login";
    /** The bus channel of login results, loginType. */
    public static final String LOGIN_CHANNEL = "login";
    /** Key of the login result code in the bundle published on the login channel. */
    public static final String KEY_LOGIN_RESULT_NAME = "KEY_LOGIN_RESULT";
}
