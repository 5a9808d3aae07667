/*
 * Extends LuJson with three integer counters; its class name serves as both requests' beanName.
 */
package service.garrira.test;

import service.garrira.model.LuJson;

public class TestLuwaModel extends LuJson{
    public int mobileTransactionRate;
    public int mobileSuccessInvestCounts;
    public int mobileSuccessTransferCounts;
}
