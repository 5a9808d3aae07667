/*
 * Parses status strings into three boolean keyboard switches: one overall switch and one each for
 * groups "0" and "1".
 */
package com.garrira.android.account;

import com.garrira.android.util.helper.StringUtils;

public class SecurityFlags {
    private boolean enabled;
    private boolean zeroGroupFlag;
    private boolean oneGroupFlag;

    public void setKeyboardSwitch(String status) {
        // Only the exact string "11" turns it on; anything else, including null, turns it off.
        enabled = "11".equals(status);
    }

    /**
     * The bar is escaped because split takes a regex. In each cell the first character picks the
     * group and the second sets its flag, so "01|10" makes the zero-group flag true and the
     * one-group flag false. Shorter cells and other groups are skipped, a later cell for the same
     * group wins, and empty input keeps the previous flags.
     */
    public void setKeyboardSceneSwitch(String status) {
        if (StringUtils.isNotEmpty(status)) {
            String[] cells = status.split("\\|");
            if(cells != null && cells.length > 0) {
                for(String cell:cells) {
                    if(StringUtils.isNotEmpty(cell) && cell.length() >= 2) {
                        if("0".equals(cell.substring(0, 1))) {
                            zeroGroupFlag = "1".equals(cell.substring(1, 2));
                        } else if("1".equals(cell.substring(0, 1))) {
                            oneGroupFlag = "1".equals(cell.substring(1, 2));
                        }
                    }
                }
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAvailable() {
        return zeroGroupFlag;
    }

    public boolean isOneGroup() {
        return oneGroupFlag;
    }

}
