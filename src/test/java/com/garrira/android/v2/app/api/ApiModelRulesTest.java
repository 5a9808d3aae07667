/*
 * Checks that UserGroup.convertStringToEnum matches only the exact wire value: "SP-PA" gives
 * INNER_EMPLOYEE, while the constant's Java name and the lower-case wire value both give null.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.v2.app.api.entity.finance.UserGroup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ApiModelRulesTest {

    @Test
    public void userGroupIsFoundByWireValueNotByName() {
        assertEquals(UserGroup.INNER_EMPLOYEE, UserGroup.convertStringToEnum("SP-PA"));
        assertNull(UserGroup.convertStringToEnum("INNER_EMPLOYEE"));
        assertNull(UserGroup.convertStringToEnum("sp-pa"));
    }
}
