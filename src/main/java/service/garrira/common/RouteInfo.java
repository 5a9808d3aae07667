/*
 * Pairs a URL string with a Bundle of extras, both held in public fields.
 */
package service.garrira.common;

import android.os.Bundle;

public class RouteInfo {

    public String url;
    public Bundle extras;


    public RouteInfo(String url ,Bundle extras){
        this.url = url;
        this.extras = extras;
    }

}
