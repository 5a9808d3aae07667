/*
 * Contract for a page that handles a Bundle of arguments and reports its name.
 */
package service.garrira.common;

import android.os.Bundle;

public interface PageHandler {
    public boolean handleArguments(Bundle bundle);

    public String getPageName();
}
