/*
 * Keeps a fixed in-memory registry that pairs handler classes with a route kind and a string key,
 * and answers filtered lookups against it. The static initializer fills the package-private routes
 * list once, during class initialization, so findRoutes sees the finished table in registration
 * order. findRoutes filters that list by an optional RouteType and an optional subType, and a
 * missing criterion means "match anything". Nothing in this file writes to the list after
 * initialization. However, the list is package-private and the unfiltered lookup returns the list
 * object itself, so every caller shares that one instance.
 */
package com.garrira.inject;

import com.garrira.android.common.jump2.AccountRechargeTransferJump;
import com.garrira.android.common.jump2.AccountSettingsJump;
import com.garrira.android.common.jump2.ActivityRecommendJump;
import com.garrira.android.common.jump2.AutoInvestJump;
import com.garrira.android.common.jump2.BackTagAction;
import com.garrira.android.common.jump2.BlockStateJump;
import com.garrira.android.common.jump2.CalendarJump;
import com.garrira.android.common.jump2.CapitalRecordJump;
import com.garrira.android.common.jump2.GiftJump;
import com.garrira.android.common.jump2.GiftShareJump;
import com.garrira.android.common.jump2.InvestDetailJump;
import com.garrira.android.common.jump2.InvestListAction;
import com.garrira.android.common.jump2.InvestPrepareJump;
import com.garrira.android.common.jump2.InvestVoucherJump;
import com.garrira.android.common.jump2.InviteAction;
import com.garrira.android.common.jump2.InviteShareJump;
import com.garrira.android.common.jump2.LuJinBaoAction;
import com.garrira.android.common.jump2.LuJinBaoJump;
import com.garrira.android.common.jump2.LumiCartJump;
import com.garrira.android.common.jump2.MsgSubscribeJump;
import com.garrira.android.common.jump2.MyAccountAction;
import com.garrira.android.common.jump2.MyCoinDetailJump;
import com.garrira.android.common.jump2.MyGroupInvestAction;
import com.garrira.android.common.jump2.ReserveInvestAction;
import com.garrira.android.common.jump2.SellOffRecordJump;
import com.garrira.android.common.jump2.StatisticsAction;
import com.garrira.android.common.jump2.TradeSuccessJump;
import com.garrira.android.common.jump.handler.BestOptionalInvestJumpHandler;
import com.garrira.android.common.jump.handler.FinanceTabJumpHandler;
import com.garrira.android.common.jump.handler.GroupInvestDetailJumpHandler;
import com.garrira.android.common.jump.handler.InvestRecommendJumpHandler;
import com.garrira.android.common.jump.handler.MyInsuranceJumpHandler;
import com.garrira.android.common.jump.handler.PEComplianceJumpHandler;
import com.garrira.android.common.jump.handler.ProductDetailJumpHandler;
import com.garrira.android.common.jump.handler.ReserveInvestConfirmJumpHandler;
import com.garrira.android.common.jump.handler.ReserveInvestJumpHandler;
import com.garrira.android.common.jump.handler.ReserveProductListJumpHandler;
import com.garrira.android.common.jump.handler.ReserveSchemaJumpHandler;
import com.garrira.android.common.jump.handler.SalesAreaJumpHandler;
import com.garrira.android.common.jump.handler.SubProductListJumpHandler;
import com.garrira.android.common.jump.handler.ThirdH5JumpHandler;
import com.garrira.android.common.jump.handler.UserInfoJumpHandler;
import com.garrira.android.common.jump.handler.UserListJumpHandler;
import com.garrira.android.common.route.dreamfinance.DreamFinanceRoute;
import com.garrira.android.common.route.paycard.PayCardIntroduceRoute;
import com.garrira.android.common.route.paycard.PayCardPlanDetailRoute;
import com.garrira.android.common.route.paycard.PayCardPlanListRoute;
import com.garrira.android.common.route.paycard.PayCardRoute;
import com.garrira.android.common.route.paycard.PayCardSettingRoute;
import com.garrira.android.common.route.qingtou.QingtouGuRoute;
import com.garrira.android.common.route.qingtou.RankingListRoute;
import com.garrira.android.common.route.h5lumi.ClubCheckinRoute;
import com.garrira.android.common.route.h5lumi.ClubIndexRoute;
import com.garrira.android.common.route.h5lumi.ClubListRoute;
import com.garrira.android.common.route.h5lumi.GameWebRoute;
import com.garrira.android.common.route.h5lumi.LumiDetailRoute;
import com.garrira.android.common.route.h5lumi.LumiSearchRoute;
import com.garrira.android.common.route.h5lumi.PanicBuyingRoute;
import com.garrira.android.common.route.h5lumi.ProductDetailCopyRoute;
import com.garrira.android.common.route.h5lumi.ProductDetailRoute;
import com.garrira.android.common.route.h5lumi.RootControllerRoute;
import com.garrira.android.common.jump.content.InsuranceThirdPayJump;
import com.garrira.android.common.jump.content.WebPageJump;
import com.garrira.android.common.route.AccountSettingHandler;
import com.garrira.android.common.route.BackHandler;
import com.garrira.android.common.route.CloseControllerHandler;
import com.garrira.android.common.route.FullScreenAdHandler;
import com.garrira.android.common.route.HomeTabHandler;
import com.garrira.android.common.route.LoginPwdModifyHandler;
import com.garrira.android.common.route.RiskPageHandler;
import com.garrira.android.common.route.SavePhoneHandler;
import com.garrira.android.common.route.WebUrlHandler;
import com.garrira.android.common.jump.auth.LoginCheckJump;
import com.garrira.android.common.jump.auth.LoginRequiredJump;
import com.garrira.android.common.jump.auth.ManualServiceJump;
import com.garrira.android.common.jump.vip.VipUncommonJumpHandler;
import com.garrira.android.finanace.saxo.action.SaxoEntryAction;
import com.garrira.android.myaccount.jump.AccessQuestionJump;
import com.garrira.android.myaccount.jump.AssetsJump;
import com.garrira.android.myaccount.jump.AvailableAmountJump;
import com.garrira.android.myaccount.jump.BillContainerJump;
import com.garrira.android.myaccount.jump.BillIncomeDetailJump;
import com.garrira.android.myaccount.jump.LimitAmountJump;
import com.garrira.android.myaccount.jump.NameAuthenticationJump;
import com.garrira.android.myaccount.jump.RiskJump;
import com.garrira.android.router2.CloseActivityHandler;
import com.garrira.android.router2.DelegatingHandler;
import com.garrira.android.router2.HomeRouteHandler;
import com.garrira.android.router2.MyInsuranceRouteHandler;
import com.garrira.android.router2.ProListRouteHandler;
import com.garrira.android.router2.RedeemRouteHandler;
import com.garrira.android.stock.route.AuthTypeRoute;
import com.garrira.android.stock.route.BrokerListRoute;
import com.garrira.android.stock.route.BrokerUrlRoute;
import com.garrira.android.stock.route.DetailRoute;
import com.garrira.android.stock.route.H5Router;
import com.garrira.android.stock.route.KLineRoute;
import com.garrira.android.stock.route.MyAccountRoute;
import com.garrira.android.stock.route.StockPageRoute;
import com.garrira.android.v2.app.consultant.jump.AppointmentJump;
import com.garrira.android.v2.app.consultant.jump.AppointmentRecordJump;
import com.garrira.android.v2.app.consultant.jump.ConsultantJump;
import com.garrira.android.v2.app.consultant.jump.ConsultantSchemeJump;
import com.garrira.android.v2.app.messagecenter.jump.MessageCenterListJump;
import com.garrira.android.v2.fund.jump.FundProductDetailH5Jump;
import com.garrira.android.v2.fund.jump.FundSearchJump;
import com.garrira.android.v2.fund.jump.FundSuccessResultJump;
import com.garrira.android.v2.fund.jump.LuGoldH5Jump;
import com.garrira.android.v2.fund.jump.MyFundInvestJump;
import com.garrira.android.v2.fund.jump.OneTapInvestJump;
import com.garrira.android.v2.fund.jump.OptionalFundJump;
import com.garrira.android.v2.fund.jump.ProductInvestJump;
import com.garrira.android.v2.fund.jump.SuperCurrencyFundJump;
import com.garrira.android.v2.privateequity.jump.PEComplianceJump;
import com.garrira.android.v2.privateequity.jump.PEMainJump;
import com.garrira.android.v2.privateequity.jump.PEQualifiedConfirmJump;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由表, 记录所有路由类及其类型和子类型
 */
public final class RouteTable {
    /*package*/ static final List<InjectInfo> routes = new ArrayList<InjectInfo>(16);
    static {
        // This block runs once during class initialization, after the routes field above is
        // assigned, because static initializers execute in textual order; reading the field by
        // simple name in a block placed above its declaration would be rejected as an illegal
        // forward reference. Each entry passes the handler class, its RouteType and a string in
        // fourth place. The third, fifth and sixth arguments are the same "", 0 and "" in all 117
        // entries, so the fourth string is what tells entries of one kind apart. The list starts
        // at capacity 16 and grows as these adds run.
        routes.add(new InjectInfo(AccountSettingHandler.class, RouteType.JUMPAGE, "", "mobiletoken", 0, ""));
        routes.add(new InjectInfo(AccountSettingsJump.class, RouteType.JUMPAGE, "", "accountsetting", 0, ""));
        routes.add(new InjectInfo(MyFundInvestJump.class, RouteType.JUMPAGE, "", "myfundinvest", 0, ""));
        routes.add(new InjectInfo(NameAuthenticationJump.class, RouteType.JUMPAGE, "", "gatnameauth", 0, ""));
        routes.add(new InjectInfo(ProductInvestJump.class, RouteType.JUMPAGE, "", "funddetail", 0, ""));
        routes.add(new InjectInfo(SubProductListJumpHandler.class, RouteType.JUMPAGE, "", "financelist", 0, ""));
        routes.add(new InjectInfo(ProductDetailCopyRoute.class, RouteType.JUMPAGE, "", "scratchpointsdetail", 0, ""));
        routes.add(new InjectInfo(LimitAmountJump.class, RouteType.JUMPAGE, "", "limitamount", 0, ""));
        // This is the first of seven ROUTER entries. The same RedeemRouteHandler class is
        // registered again further down with a different string, so one class can own more than
        // one entry, and removing it means removing both lines.
        routes.add(new InjectInfo(RedeemRouteHandler.class, RouteType.ROUTER, "", "handler_kangshoubao", 0, ""));
        routes.add(new InjectInfo(AccessQuestionJump.class, RouteType.JUMPAGE, "", "riskverify", 0, ""));
        routes.add(new InjectInfo(MyInsuranceRouteHandler.class, RouteType.ROUTER, "", "handler_yinbao", 0, ""));
        routes.add(new InjectInfo(MessageCenterListJump.class, RouteType.JUMPAGE, "", "messagecenterdetail", 0, ""));
        routes.add(new InjectInfo(SalesAreaJumpHandler.class, RouteType.JUMPAGE, "", "pointgold", 0, ""));
        routes.add(new InjectInfo(ClubCheckinRoute.class, RouteType.JUMPAGE, "", "lumicheckin", 0, ""));
        routes.add(new InjectInfo(ReserveProductListJumpHandler.class, RouteType.JUMPAGE, "", "reservedetail", 0, ""));
        routes.add(new InjectInfo(AppointmentRecordJump.class, RouteType.JUMPAGE, "", "consultantappointmentrecordlist", 0, ""));
        routes.add(new InjectInfo(BrokerUrlRoute.class, RouteType.JUMPAGE, "", "stockopen", 0, ""));
        routes.add(new InjectInfo(WebPageJump.class, RouteType.JUMPAGE, "", "openpinganbank", 0, ""));
        routes.add(new InjectInfo(ProductDetailJumpHandler.class, RouteType.JUMPAGE, "", "financedetail", 0, ""));
        routes.add(new InjectInfo(RootControllerRoute.class, RouteType.JUMPAGE, "", "lumiscratch", 0, ""));
        routes.add(new InjectInfo(GameWebRoute.class, RouteType.JUMPAGE, "", "webpage", 0, ""));
        routes.add(new InjectInfo(MyAccountAction.class, RouteType.JUMPAGE, "", "mytongbi", 0, ""));
        routes.add(new InjectInfo(LoginCheckJump.class, RouteType.JUMPAGE, "", "register", 0, ""));
        routes.add(new InjectInfo(LumiCartJump.class, RouteType.JUMPAGE, "", "myexchangelist", 0, ""));
        routes.add(new InjectInfo(ThirdH5JumpHandler.class, RouteType.JUMPAGE, "", "insuranceonlineh5", 0, ""));
        routes.add(new InjectInfo(AuthTypeRoute.class, RouteType.JUMPAGE, "", "stockauth", 0, ""));
        routes.add(new InjectInfo(GiftJump.class, RouteType.JUMPAGE, "", "mygifts", 0, ""));
        routes.add(new InjectInfo(FinanceTabJumpHandler.class, RouteType.JUMPAGE, "", "financetab", 0, ""));
        routes.add(new InjectInfo(RiskJump.class, RouteType.JUMPAGE, "", "risknuts", 0, ""));
        routes.add(new InjectInfo(AssetsJump.class, RouteType.JUMPAGE, "", "myassetsanalytics", 0, ""));
        routes.add(new InjectInfo(PayCardSettingRoute.class, RouteType.JUMPAGE, "", "salaryinvestsetting", 0, ""));
        routes.add(new InjectInfo(RiskPageHandler.class, RouteType.JUMPAGE, "", "assessrisk", 0, ""));
        routes.add(new InjectInfo(TradeSuccessJump.class, RouteType.JUMPAGE, "", "ljbsuccess", 0, ""));
        routes.add(new InjectInfo(QingtouGuRoute.class, RouteType.JUMPAGE, "", "qingtougu", 0, ""));
        routes.add(new InjectInfo(PEQualifiedConfirmJump.class, RouteType.JUMPAGE, "", "pequalifiedconfirm", 0, ""));
        routes.add(new InjectInfo(BlockStateJump.class, RouteType.JUMPAGE, "", "lujinbaoupgrade", 0, ""));
        routes.add(new InjectInfo(OptionalFundJump.class, RouteType.JUMPAGE, "", "optionalfund", 0, ""));
        routes.add(new InjectInfo(ProductDetailRoute.class, RouteType.JUMPAGE, "", "pointsdetail", 0, ""));
        routes.add(new InjectInfo(AvailableAmountJump.class, RouteType.JUMPAGE, "", "mytotalavailableamount", 0, ""));
        routes.add(new InjectInfo(RankingListRoute.class, RouteType.JUMPAGE, "", "rankinglist", 0, ""));
        routes.add(new InjectInfo(MyCoinDetailJump.class, RouteType.JUMPAGE, "", "lucoindetail", 0, ""));
        // This is the only string in the table with capital letters. findRoutes compares subType
        // with String.equals, which is case-sensitive, so any lookup that depends on this entry
        // must keep exactly this casing.
        routes.add(new InjectInfo(BackHandler.class, RouteType.JUMPAGE, "", "defaultJumpPage", 0, ""));
        routes.add(new InjectInfo(PEComplianceJumpHandler.class, RouteType.JUMPAGE, "", "amcompliance", 0, ""));
        // Only the second argument sets the kind. This ROUTER entry's string has no "handler_"
        // prefix, unlike five of the seven ROUTER entries, so the prefix cannot be used to tell an
        // entry's kind.
        routes.add(new InjectInfo(CloseActivityHandler.class, RouteType.ROUTER, "", "car_insurance_gift_ads", 0, ""));
        routes.add(new InjectInfo(UserInfoJumpHandler.class, RouteType.JUMPAGE, "", "facesign", 0, ""));
        routes.add(new InjectInfo(ManualServiceJump.class, RouteType.JUMPAGE, "", "personservicelistpage", 0, ""));
        routes.add(new InjectInfo(ConsultantJump.class, RouteType.JUMPAGE, "", "lutvagentlist", 0, ""));
        routes.add(new InjectInfo(AutoInvestJump.class, RouteType.JUMPAGE, "", "autoinvest", 0, ""));
        routes.add(new InjectInfo(BillContainerJump.class, RouteType.JUMPAGE, "", "monthbill", 0, ""));
        routes.add(new InjectInfo(SuperCurrencyFundJump.class, RouteType.JUMPAGE, "", "mymmf", 0, ""));
        routes.add(new InjectInfo(KLineRoute.class, RouteType.JUMPAGE, "", "stockmarket", 0, ""));
        routes.add(new InjectInfo(MyGroupInvestAction.class, RouteType.JUMPAGE, "", "packageinvestlist", 0, ""));
        routes.add(new InjectInfo(ReserveSchemaJumpHandler.class, RouteType.JUMPAGE, "", "investconfirm", 0, ""));
        routes.add(new InjectInfo(FundSuccessResultJump.class, RouteType.JUMPAGE, "", "fundaccountamountdealsuccess", 0, ""));
        routes.add(new InjectInfo(CapitalRecordJump.class, RouteType.JUMPAGE, "", "moneyhistory", 0, ""));
        routes.add(new InjectInfo(ClubIndexRoute.class, RouteType.JUMPAGE, "", "lumihome", 0, ""));
        routes.add(new InjectInfo(InviteAction.class, RouteType.JUMPAGE, "", "myinvite", 0, ""));
        routes.add(new InjectInfo(HomeTabHandler.class, RouteType.JUMPAGE, "", "hometabchange", 0, ""));
        routes.add(new InjectInfo(InvestListAction.class, RouteType.JUMPAGE, "", "myinvestlist", 0, ""));
        routes.add(new InjectInfo(SaxoEntryAction.class, RouteType.JUMPAGE, "", "saxoaccount", 0, ""));
        routes.add(new InjectInfo(LumiSearchRoute.class, RouteType.JUMPAGE, "", "lumisearch", 0, ""));
        routes.add(new InjectInfo(PayCardPlanDetailRoute.class, RouteType.JUMPAGE, "", "salaryinvestplanlistdetail", 0, ""));
        routes.add(new InjectInfo(UserListJumpHandler.class, RouteType.JUMPAGE, "", "commonauth", 0, ""));
        routes.add(new InjectInfo(DelegatingHandler.class, RouteType.ROUTER, "", "handler_zhuyuanxian", 0, ""));
        routes.add(new InjectInfo(LoginRequiredJump.class, RouteType.JUMPAGE, "", "fastregister", 0, ""));
        routes.add(new InjectInfo(PayCardPlanListRoute.class, RouteType.JUMPAGE, "", "salaryinvestplanlist", 0, ""));
        routes.add(new InjectInfo(PEMainJump.class, RouteType.JUMPAGE, "", "pemain", 0, ""));
        routes.add(new InjectInfo(InvestRecommendJumpHandler.class, RouteType.JUMPAGE, "", "investrecommend", 0, ""));
        routes.add(new InjectInfo(LuGoldH5Jump.class, RouteType.JUMPAGE, "", "fundgold", 0, ""));
        routes.add(new InjectInfo(PEComplianceJump.class, RouteType.JUMPAGE, "", "pecompliance", 0, ""));
        routes.add(new InjectInfo(BillIncomeDetailJump.class, RouteType.JUMPAGE, "", "incomedetail", 0, ""));
        routes.add(new InjectInfo(StockPageRoute.class, RouteType.JUMPAGE, "", "stockhome", 0, ""));
        routes.add(new InjectInfo(BestOptionalInvestJumpHandler.class, RouteType.JUMPAGE, "", "bestrecommendlist", 0, ""));
        // findRoutes gives "default" no special handling, because nothing there compares against
        // it. A null or empty subType selects every entry of the requested type, not this entry
        // alone.
        routes.add(new InjectInfo(ProListRouteHandler.class, RouteType.ROUTER, "", "default", 0, ""));
        routes.add(new InjectInfo(LumiDetailRoute.class, RouteType.JUMPAGE, "", "mypointdetail", 0, ""));
        routes.add(new InjectInfo(ClubListRoute.class, RouteType.JUMPAGE, "", "lumilist", 0, ""));
        routes.add(new InjectInfo(StatisticsAction.class, RouteType.JUMPAGE, "", "mystatistics", 0, ""));
        routes.add(new InjectInfo(GroupInvestDetailJumpHandler.class, RouteType.JUMPAGE, "", "packagedetail", 0, ""));
        routes.add(new InjectInfo(LuJinBaoJump.class, RouteType.JUMPAGE, "", "balanceintolujinbao", 0, ""));
        routes.add(new InjectInfo(MsgSubscribeJump.class, RouteType.JUMPAGE, "", "msgsubscribelist", 0, ""));
        routes.add(new InjectInfo(WebUrlHandler.class, RouteType.JUMPAGE, "", "commonweb", 0, ""));
        routes.add(new InjectInfo(SavePhoneHandler.class, RouteType.JUMPAGE, "", "tel", 0, ""));
        routes.add(new InjectInfo(VipUncommonJumpHandler.class, RouteType.JUMPAGE, "", "vipclub", 0, ""));
        routes.add(new InjectInfo(ReserveInvestConfirmJumpHandler.class, RouteType.JUMPAGE, "", "reserveinvestconfirm", 0, ""));
        routes.add(new InjectInfo(CloseControllerHandler.class, RouteType.JUMPAGE, "", "inneraction", 0, ""));
        routes.add(new InjectInfo(SellOffRecordJump.class, RouteType.JUMPAGE, "", "selloffrecord", 0, ""));
        routes.add(new InjectInfo(H5Router.class, RouteType.JUMPAGE, "", "stockweb", 0, ""));
        routes.add(new InjectInfo(ReserveInvestAction.class, RouteType.JUMPAGE, "", "reservelist", 0, ""));
        routes.add(new InjectInfo(DetailRoute.class, RouteType.JUMPAGE, "", "stockfocusdetail", 0, ""));
        routes.add(new InjectInfo(CalendarJump.class, RouteType.JUMPAGE, "", "calendar", 0, ""));
        routes.add(new InjectInfo(BackTagAction.class, RouteType.JUMPAGE, "", "pingandirectauth", 0, ""));
        routes.add(new InjectInfo(FundSearchJump.class, RouteType.JUMPAGE, "", "fundsearch", 0, ""));
        routes.add(new InjectInfo(ConsultantSchemeJump.class, RouteType.JUMPAGE, "", "consultdetail", 0, ""));
        routes.add(new InjectInfo(AppointmentJump.class, RouteType.JUMPAGE, "", "consultantappointment", 0, ""));
        routes.add(new InjectInfo(LuJinBaoAction.class, RouteType.JUMPAGE, "", "mylujinbao", 0, ""));
        // This is the second registration of RedeemRouteHandler. A query of (RouteType.ROUTER,
        // null) returns both of its entries, each at its own position in table order.
        routes.add(new InjectInfo(RedeemRouteHandler.class, RouteType.ROUTER, "", "handler_shuangbao", 0, ""));
        routes.add(new InjectInfo(FullScreenAdHandler.class, RouteType.JUMPAGE, "", "fullscreanad", 0, ""));
        routes.add(new InjectInfo(InvestDetailJump.class, RouteType.JUMPAGE, "", "accountinvestdetail", 0, ""));
        routes.add(new InjectInfo(FundProductDetailH5Jump.class, RouteType.JUMPAGE, "", "fundinvest", 0, ""));
        routes.add(new InjectInfo(ReserveInvestJumpHandler.class, RouteType.JUMPAGE, "", "reserveinvest", 0, ""));
        routes.add(new InjectInfo(InvestVoucherJump.class, RouteType.JUMPAGE, "", "lucoinlist", 0, ""));
        routes.add(new InjectInfo(MyInsuranceJumpHandler.class, RouteType.JUMPAGE, "", "myinsurancelist", 0, ""));
        routes.add(new InjectInfo(PanicBuyingRoute.class, RouteType.JUMPAGE, "", "lumipanic", 0, ""));
        routes.add(new InjectInfo(ActivityRecommendJump.class, RouteType.JUMPAGE, "", "myactivityrecommend", 0, ""));
        routes.add(new InjectInfo(LoginPwdModifyHandler.class, RouteType.JUMPAGE, "", "modifyloginpassword", 0, ""));
        routes.add(new InjectInfo(GiftShareJump.class, RouteType.JUMPAGE, "", "giftgrant", 0, ""));
        routes.add(new InjectInfo(InsuranceThirdPayJump.class, RouteType.JUMPAGE, "", "chanxianpay", 0, ""));
        routes.add(new InjectInfo(MyAccountRoute.class, RouteType.JUMPAGE, "", "myinvestotc", 0, ""));
        routes.add(new InjectInfo(AccountRechargeTransferJump.class, RouteType.JUMPAGE, "", "ljbopen", 0, ""));
        routes.add(new InjectInfo(PayCardRoute.class, RouteType.JUMPAGE, "", "mybankcardlist", 0, ""));
        // This is the seventh and last ROUTER entry. ROUTER and JUMPAGE entries are interleaved in
        // the list, so a type-filtered result follows overall table order instead of grouping by
        // kind.
        routes.add(new InjectInfo(HomeRouteHandler.class, RouteType.ROUTER, "", "handler_travel_in", 0, ""));
        routes.add(new InjectInfo(OneTapInvestJump.class, RouteType.JUMPAGE, "", "otinvestnew", 0, ""));
        routes.add(new InjectInfo(PayCardIntroduceRoute.class, RouteType.JUMPAGE, "", "salaryinvesthome", 0, ""));
        routes.add(new InjectInfo(InviteShareJump.class, RouteType.JUMPAGE, "", "invitefriend", 0, ""));
        routes.add(new InjectInfo(BrokerListRoute.class, RouteType.JUMPAGE, "", "brokerlist", 0, ""));
        routes.add(new InjectInfo(InvestPrepareJump.class, RouteType.JUMPAGE, "", "investprepare", 0, ""));
        // This is the last entry. findRoutes walks the list front to back, so an entry's position
        // here is also its relative position in every result list.
        routes.add(new InjectInfo(DreamFinanceRoute.class, RouteType.JUMPAGE, "", "dreamfinance", 0, ""));
    }

    /**
     * Returns the entries whose getType() equals type and whose getSubType() equals subType; a
     * null type matches any kind, and a null or empty subType matches any subtype. When both
     * criteria are absent, or the table is empty, it returns the routes list itself and not a
     * copy; in every other case it builds a new list, which is empty when nothing matches. The
     * result is never null and keeps table order. For example, (RouteType.ROUTER, null) yields the
     * seven ROUTER entries, from the first RedeemRouteHandler to HomeRouteHandler.
     */
    public final static List<InjectInfo> findRoutes(RouteType type, String subType) {
        List<InjectInfo> chooseRoutes;
        // A null type turns off the kind filter. Passing RouteType.CONTROLLER or CLASS instead
        // removes every entry, because no entry in the table uses those kinds.
        boolean typeEmptyParam = (type == null);
        // An empty subType counts the same as null, so findRoutes(null, "") returns the whole
        // table, just like findRoutes(null, null).
        boolean subTypeEmptyParam = ((subType == null) || (subType.length() == 0));

        // An empty table returns the same empty list whatever the filters are. With the entries
        // added above the table is not empty, so in practice this branch is taken only when both
        // filters are absent.
        if ((typeEmptyParam && subTypeEmptyParam) || (routes.size() == 0)) {
            // This hands back the live table, not a snapshot. An add or remove on this result
            // changes what every later lookup sees.
            chooseRoutes = routes;
        } else {
            // Each filtered call allocates its own list, so the caller can modify that result
            // without touching the table.
            chooseRoutes = new ArrayList<InjectInfo>(16);
            // Every filtered call does a linear scan over all entries. There is no index by type
            // or subtype, so the cost grows with the size of the table.
            for (InjectInfo route : routes) {
                // RouteType is an enum, so equals compares identity. The non-null argument is the
                // receiver, so an entry whose getType() is null fails to match instead of
                // throwing.
                boolean typeFind = typeEmptyParam ?  true : type.equals(route.getType());
                // Calling equals on the non-null argument means an entry whose getSubType() is
                // null is skipped instead of throwing. The match is exact and case-sensitive, so a
                // subType of "Tel" never equals a getSubType() of "tel".
                boolean subTypeFind = subTypeEmptyParam ?  true : subType.equals(route.getSubType());
                // Both checks must pass. With a null type an entry is kept on its subtype alone,
                // and with a null or empty subType it is kept on its kind alone.
                if (typeFind && subTypeFind) {
                    chooseRoutes.add(route);
                }
            }
        }

        // The returned list does not show whether it is the shared table or a fresh list. A caller
        // that wants to modify it must go by the arguments it passed.
        return chooseRoutes;
    }
}
