/*
 * Concrete fund list page that uses the base controller's behaviour unchanged.
 */
package com.garrira.android.v2.fund;

public class FundProductController extends FundProductBaseController {
}
