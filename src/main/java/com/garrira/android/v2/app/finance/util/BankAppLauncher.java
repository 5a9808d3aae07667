/*
 * Maps a bank code to an Android package name and opens that app's launch activity through the
 * package manager, or shows a toast when no launch intent is found. The codes are tested one
 * branch at a time and the first match wins; only the last two branches ignore case.
 */
package com.garrira.android.v2.app.finance.util;

import android.content.Intent;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.util.helper.Toasts;

public class BankAppLauncher {
    public static void launchBankApp(String bankCode){
        // The buffer receives at most one package name, since only one branch can append. When no
        // code matches, it stays empty and is still passed to the lookup below.
        StringBuffer packageName = new StringBuffer();
        //工行
        if ("102".equals(bankCode)) {
            packageName.append("com.icbc");
            //农行
        } else if ("103".equals(bankCode)) {
            packageName.append("com.android.bankabc");
            //建行
        } else if ("105".equals(bankCode)) {
            packageName.append("com.chinamworld.main");
            //中信
        } else if ("302".equals(bankCode)) {
            packageName.append("com.ecitic.bank.mobile");
            //民生
        } else if ("305".equals(bankCode)) {
            packageName.append("cn.com.cmbc.mbank");
            //平安
        } else if ("A00".equals(bankCode) || "307".equals(bankCode)) {
            packageName.append("com.pingan.pabank.activity");
            //招商
        } else if ("308".equals(bankCode)) {
            packageName.append("cmb.pb");
            //光大
        } else if ("303".equals(bankCode)) {
            packageName.append("com.cebbank.bankebb");
            //浦发
        } else if ("310".equals(bankCode)) {
            packageName.append("cn.com.spdb.mobilebank.per");
            //交行
        } else if ("301".equals(bankCode)) {
            packageName.append("com.bankcomm");
            //邮储
        } else if ("403".equals(bankCode) || "100".equals(bankCode)) {
            packageName.append("com.rytong.bankps");
            //中行
        } else if ("104".equals(bankCode)) {
            packageName.append("com.chinamworld.bocmbci");
            //广发
        } else if ("306".equals(bankCode)) {
            packageName.append("com.rytong.bankgdb");
            //东亚
        } else if ("502".equals(bankCode)) {
            packageName.append("com.mtel.androidbea");
            //华夏
        } else if ("304".equals(bankCode)) {
            packageName.append("com.rytong.app.bankhx");
            //兴业
        } else if ("309".equals(bankCode)) {
            packageName.append("com.cib.bankcib");
            //上海银行
        } else if ("a01".equals(bankCode.toLowerCase())) {
            packageName.append("cn.com.shbank.mper");
        } else if ("b89".equals(bankCode.toLowerCase())) {
            packageName.append("com.gzbank.mbank.externalpk");
        }
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which is the case the else branch reports.
        Intent intent = GlobalApp.getApp().getPackageManager().getLaunchIntentForPackage(packageName.toString());  // 这里所谓的包名就是Android应用的标示
        if (intent != null) {
            IntentUtils.start2(GlobalApp.getApp(),intent);
        } else {
            Toasts.showText("本机未安装该银行APP");
        }
    }
}
