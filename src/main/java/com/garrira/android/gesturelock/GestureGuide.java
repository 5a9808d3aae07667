/*
 * Keeps a per-user "gesture_guide" number in UserDatabase. getCount reads it, using 0 as the parse
 * default. reset raises the given user's number and sets every other user's number to 0.
 * resetGuide and clearFlag write -1, a value that reset then leaves alone.
 */
package com.garrira.android.gesturelock;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.db.UserDatabase;

import java.util.Map;

public class GestureGuide {

    public static int getCount(String userId){
        return StringUtils.parseInt(UserDatabase.getInstance().getValue(userId, "gesture_guide"),0);
    }

    public static void reset(String userId){
        if (StringUtils.isEmpty(userId))
            return;

        Map<String,String> guideMap = UserDatabase.getInstance().getMap("gesture_guide");
        if (guideMap!=null && !guideMap.isEmpty()){
            for (Map.Entry<String,String> entry : guideMap.entrySet()){
                String userIdKey = entry.getKey();
                int value = StringUtils.parseInt(entry.getValue(), 0);
                if (value == -1)
                    continue;
                // For example, a stored 2 becomes 3 for the given user and 0 for any other user.
                // The write is skipped when the number does not change.
                int newValue = !userId.equals(userIdKey)?0:value+1;
                if (value != newValue){
                    UserDatabase.getInstance().put(userIdKey, "gesture_guide", String.valueOf(newValue));
                }
            }
        }

        // This seeds "1" only when the user has no entry yet. An existing entry was already
        // handled in the loop, and a -1 entry is not empty, so neither is touched here.
        if (StringUtils.isEmpty(UserDatabase.getInstance().getValue(userId, "gesture_guide"))){
            UserDatabase.getInstance().put(userId, "gesture_guide", "1");
        }
    }

    public static void clearFlag(String userId){
        resetGuide(userId);
    }

    public static void resetGuide(String userId){
        if (StringUtils.isEmpty(userId))
            return;
        UserDatabase.getInstance().put(userId, "gesture_guide", String.valueOf(-1));
    }
}
