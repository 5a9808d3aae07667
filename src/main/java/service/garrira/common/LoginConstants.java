package service.garrira.common;

public class LoginConstants {
    public static  String loginType = "login";
}
