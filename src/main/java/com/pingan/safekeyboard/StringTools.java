/*
 * Converts any object to text with String.valueOf, so a null argument gives "null"; null comes
 * back only if toString throws NullPointerException.
 */
package com.pingan.safekeyboard;

public class StringTools {
    public static String ObjToString(Object obj){
        String result = null;
        try {
            result = String.valueOf(obj);
        } catch (NullPointerException e) {
            e.printStackTrace();
            result= null;
        }

        return result;
    }
}
