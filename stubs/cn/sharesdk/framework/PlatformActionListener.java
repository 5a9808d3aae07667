package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the ShareSDK result listener (outside SDK): action 1 authorize, 8 user info, 9 share. */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
