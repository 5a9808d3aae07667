package com.garrira.android.v2.app.finance.util;

import android.content.Context;
import android.text.SpannableStringBuilder;

/**
 * The name most finance, fund and account callers use for the product-category checks and text
 * helpers of {@link InvestRuleUtils}: every static member there is reached through this class.
 * The names below are the forms callers use that InvestRuleUtils spells differently.
 */
public class FinanceUtils extends InvestRuleUtils {

	/** The new-user flag sent as forNewUser / isForNewUser with list and search requests. */
	public static boolean isLFlagSet() {
		return isNewUserFlagSet();
	}

	/** A user's own recommend reason is shown to VIP-flagged users only. */
	public static boolean isUserRecommendEnabled() {
		return isVipFlagSet();
	}

	public static void appendColorText(Context context, SpannableStringBuilder builder, String text, int colorResId, int dpSize) {
		appendColoredText(context, builder, text, colorResId, dpSize);
	}
}
