/*
 * Turns product-list responses into rows for a finance list. A ProductItem is both a row model,
 * filled by bind from one ProductInfo, and an ItemBuilder. buildItems walks the page's categories
 * in order and appends the header rows each category calls for (title, entry, link tips, image
 * banner, empty guide, logo, logo text, about). It then adds one row per product, with a chosen
 * wrapper and divider style. After the loop, on the final page it turns on the last row's divider
 * and, for mixed lists, appends a more-row; product rows built for a page share the
 * ProductItemContext passed in as args.
 */
package com.garrira.android.v2.app.finance.model;

import android.text.TextUtils;
import android.util.Pair;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.Promotion;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.callback.DataCallback;
import com.garrira.android.v2.app.finance.callback.ItemBuilder;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.FinanceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductItem implements ItemBuilder<ProductListGson> {

    public ProductCategory listType;
    public String nameDisplay;
    public String rateDisplay;
    public String amountText;
    public String investPeriod;
    public String status;
    public String statusDesc;
    public String productCategory;
    public String productId;

    public int progressPercent;
    public String progressText;
    public String promotionText;

    public String tradingMode;

    public String dianjinText;
    public String reducePriceDisplay;
    public String productName;
    public String groupTitle;
    public String fundPriceDesc;
    public String nextCollectionDate;
    public String bottomInfo;
    public String initStatus;
    public String bookingTip;

    /**
     * Each instance gets its own config, whose style buildItems sets per row; addHttpLinksItems
     * also replaces this field on the builder instance itself for every link tip.
     */
    public FinanceListDivider.DividerConfig divider = new FinanceListDivider.DividerConfig();
    public ProductItemContext listContext;
    public ProductInfo productInfo;

    public boolean isSpecial;
    public boolean showProgress;
    public boolean hasPromotion;
    public boolean isVipGroup;
    public boolean isDianjinDone;
    public boolean showDianjin;
    public boolean isTransfer;
    public boolean isTransferRequest;
    public boolean canRealize = false;

    public ProductItem(DataCallback dataCallback) {
        this.listContext = new ProductItemContext(dataCallback);
    }

    public ProductItem(ProductItemContext productItemExtra) {
        this.listContext = productItemExtra;
    }

    /**
     * Copies display fields from productItem and returns this, so buildItems can write new
     * ProductItem(args).bind(info). Order matters: listType and productCategory are set before
     * shouldShowProgress runs, because its fallback rule reads those fields.
     */
    public ProductItem bind(ProductInfo productItem) {
        this.productName = productItem.extProductNameDisplay;
        this.bookingTip = productItem.extBookingTip;
        this.listType = ProductCategory.find(productItem.listType);
        // Grouped products get a rounded minimum amount and its unit appended to the name through
        // formatAmount; a minimum of 2345 is rounded down to 2000 before formatting.
        if (productItem.extSameAnyiProductCounts > 1) {
            String formatString = this.formatAmount(productItem.minInvestAmount, productItem.extInvestAmoutUnitDisplay);
            this.productName = productItem.displayName + formatString;
        }
        // 七日收益
        if (FinanceUtils.isLumoney(productItem.productCategory)) {
            this.rateDisplay = productItem.interestRatePerSevenDay;
        } else {
            this.rateDisplay = productItem.extInterestRateDisplay;
        }
        this.productCategory = productItem.productCategory;
        this.investPeriod = productItem.extInvestPeriodDisplay;
        this.status = productItem.productStatus;
        this.statusDesc = productItem.extProductStatusDesc;
        this.dianjinText = productItem.extDianjinDisplay;
        this.reducePriceDisplay = productItem.extReducePriceDisplay;
        this.tradingMode = productItem.tradingMode;
        this.productInfo = productItem;
        productId = productItem.id;
        // Only the exact string "1" enables it; null or any other value leaves false.
        this.canRealize = "1".equals(productItem.canRealized) ? true : false;
        this.nameDisplay = productItem.productFeature;
        this.fundPriceDesc = productItem.currentFundPriceDesc;
        this.nextCollectionDate = productItem.extNextCollectionDate;
        this.bottomInfo = productItem.extBottomInfo;
        if (StringUtils.isNotEmpty(productItem.extPromotionDisplay)) {
            hasPromotion = true;
            promotionText = productItem.extPromotionDisplay;
        }

        if (shouldShowProgress(productItem)) {
            showProgress = true;
            float progress = productItem.extProgress;
            // extProgress is a fraction: 0.4567 gives progressPercent 45 because the cast
            // truncates, while progressText formats 45.67 with the "#.##" pattern and appends "%".
            progressPercent = (int) (progress * 100);
            progressText = NumberUtils.newFormatter("#.##", false).format(String.valueOf(progress * 100)) + "%";
        }
        // Runs after shouldShowProgress, which reads the untouched productItem.tradingMode, but
        // before the amount logic, whose "07" check reads this.tradingMode, so dianjin lists never
        // take the remaining-amount branch.
        if ("dianjin".equalsIgnoreCase(productItem.listType)) {
            this.tradingMode = "recombination";
        }
        this.initStatus = productItem.initProductStatus;
        String amount = "";
        String unit = "";
        if (StringUtils.isEmpty(productItem.extMinInvestAmountDisplay)) {
            // Example: remaining 500, minimum 1000, status online and mode 07 show the remaining
            // 500 with unit 元 instead of the minimum; compareTo returns -1 only when remaining is
            // smaller.
            if (productItem.minInvestAmount != null) {
                // 剩余量小于最小投资额时
                if (productItem.remainingAmount != null && productItem.remainingAmount.compareTo(productItem.minInvestAmount) == -1 &&
                        "online".equalsIgnoreCase(this.status) && "07".equalsIgnoreCase(this.tradingMode)) {
                    amount = NumberUtils.formatWithScale(productItem.remainingAmount.toString(), false);
                    unit = "元";
                } else {
                    amount = NumberUtils.formatWithScale(productItem.minInvestAmount.toString(), false);
                    unit = productItem.extInvestAmoutUnitDisplay;
                }
            } else {
                // With no minimum amount the text is just the unit, since amount stays empty.
                unit = productItem.extInvestAmoutUnitDisplay;
            }
        } else {
            amount = NumberUtils.formatWithScale(productItem.extMinInvestAmountDisplay, true);
            unit = productItem.extInvestAmoutUnitDisplay;
        }

        StringBuilder sb = new StringBuilder(32);
        if (StringUtils.isEmpty(productItem.extTransferPriceDisplay)) {
            sb.append(amount);

            if (StringUtils.isNotEmpty(unit))
                sb.append(unit);

            this.amountText = sb.toString();
        } else {
            // 展示转让价
            if (StringUtils.isNotEmpty(productItem.interestRateDesc)) {
                // Transfer listing: amountText becomes the rate description plus the rate,
                // rateDisplay takes the amount, and the transfer price is written back into
                // productItem.interestRateDesc. This read must come before that write; a second
                // bind on the same ProductInfo would read the transfer price as the description.
                sb.append(productItem.interestRateDesc);
            }

            sb.append(rateDisplay);
            rateDisplay = amount;
            this.amountText = sb.toString();

            productItem.interestRateDesc = productItem.extTransferPriceDisplay;
        }

        this.showDianjin = FinanceUtils.isLhbType(productItem.productCategory) || StringUtils.isNotEmpty(productItem.extDianjinDisplay);
        // Done only when a dianjin display exists and productStatus equals DONE, ignoring case.
        this.isDianjinDone = StringUtils.isNotEmpty(productItem.extDianjinDisplay) && "DONE".equalsIgnoreCase(this.status);

        this.isSpecial = FinanceUtils.isSixPrefixed(productItem.productCategory);

        return this;
    }

    /**
     * Below 10000 the integer part is rounded down to its leading digit: 2345 gives 2000, 345
     * gives 300, 45 gives 40, 1000 stays 1000, values of 10 or less stay with a floor of 1, so 0
     * or negative gives 1. From 10000 up the amount is divided by 10000 and formatted before 万, so
     * 25000 gives a quotient of 2.5. The leading space separates it from the name; null returns
     * "".
     */
    private String formatAmount(BigDecimal amount, String unit) {

        if (amount == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(16);

        sb.append(" ");
        int value = amount.intValue();

        if (value < 10000) {
            int formatValue = 0;
            if (value > 1000) {
                formatValue = value - value % 1000;
            } else if (value > 100) {
                formatValue = value - value % 100;
            } else if (value > 10) {
                formatValue = value - value % 10;
            } else {
                formatValue = Math.max(value, 1);
            }
            sb.append(NumberUtils.getFormatter(0, true).format(formatValue));
        } else {
            sb.append(NumberUtils.getFormatter(1, false, false, true).format(amount.divide(new BigDecimal(10000)))).append("万");
        }

        sb.append(unit);

        return sb.toString();
    }

    /**
     * A dianjin display or a grouped product hides progress. Otherwise an explicit
     * extIsShowProgress decides, with "1" showing it. Only when that is null does the rule below
     * apply: the product must be ONLINE in mode 07 and its category must pass every exclusion.
     */
    private boolean shouldShowProgress(ProductInfo productItem) {
        if (StringUtils.isNotEmpty(productItem.extDianjinDisplay) ||
                productItem.extSameAnyiProductCounts > 1)
            return false;
        else if (productItem.extIsShowProgress != null)
            return "1".equals(productItem.extIsShowProgress);
        else {
            return "ONLINE".equalsIgnoreCase(productItem.productStatus) && "07".equals(productItem.tradingMode) &&
                    !FinanceUtils.isLc(productCategory) && !FinanceUtils.isLumoney(productCategory) && !FinanceUtils.isStepFinance(productCategory)
                    && !FinanceUtils.isLhbType(productCategory)
                    && !FinanceUtils.isZjrsType(productCategory)
                    && !FinanceUtils.isFuyingType(productCategory)
                    && (listType == null || !listType.matchesType(6))
                    && !FinanceUtils.isZhongAn(productCategory)
                    && !FinanceUtils.isSixPrefixed(productCategory)
                    && !FinanceUtils.isYlxMonetaryFund(productItem.productCategory)
                    && (!FinanceUtils.isBrokerage(productItem.productCategory) || !"1".equals(productItem.initProductStatus));
        }
    }

    @Override
    public List<ViewItem> buildItems(ProductListGson data, ProductItemContext args) {

        List<Product> productCategories = data.products;
        List<ViewItem> items = new ArrayList<ViewItem>();

        String listTypeName = "";
        if (args != null && args.getExtras() != null) {
            listTypeName = args.getExtras().getString("listType");
        }

        // Final page when currentPage equals totalPage; first page when prePage is 0.
        boolean isLast = data.currentPage == data.totalPage;
        boolean isFirstPage = data.prePage == 0;
        boolean isMixedType = "mixed".equalsIgnoreCase(listTypeName);
        final int categorySize = productCategories.size();

        for (int index = 0; index < categorySize; index++) {

            Product category = productCategories.get(index);

            final String typeName = category.type;

            // Once any row exists the flag stays false, so only the first row added on the first
            // page is marked first; all header rows of one category see the value computed before
            // that category.
            if (isFirstPage) {
                isFirstPage = items.size() == 0;
            }

            //title item
            addTitleItem(data, args, items, isFirstPage, category);
            //entry item
            addEntryItem(args, items, isFirstPage, category);

            int productCount = category.productList == null ? 0 : category.productList.size();

            boolean hasProductName = StringUtils.isNotEmpty(category.productName);
            // The group title comes from the category's own name or else the previous page's last
            // title, so products continuing a group across pages keep it.
            boolean showCategoryTitle = hasProductName || StringUtils.isNotEmpty(data.lastProductCategoryTitle);
            String categoryTitle = null;
            if (showCategoryTitle) {
                categoryTitle = hasProductName ? category.productName : data.lastProductCategoryTitle;
            }

            //http links item
            addHttpLinksItems(items, category, typeName);
            //图片列表(imageLinks)
            addImageLinksItem(items, category, typeName);

            //空状态(emptyGuide)
            addEmptyGuideItem(items, category, args, isFirstPage);

            addLogoItem(items, category, typeName);

            addLogoTextItem(category, items, isFirstPage);

            addAboutItem(category, items, isFirstPage);

            for (int productIndex = 0; productIndex < productCount; productIndex++) {

                if (isFirstPage)
                    isFirstPage = items.size() == 0;

                ProductInfo productItem = category.productList.get(productIndex);
                //普通的产品样式
                ProductItem item = new ProductItem(args).bind(productItem);
                item.groupTitle = categoryTitle;
                // Styles are assigned in sequence and the last matching rule wins: NORMAL, then
                // FULL after a grouped predecessor, then TITLE_FIRST or GROUP inside a titled
                // group, then FULL for a recommand category right after an image slide.
                item.divider.setStyle(FinanceListDivider.DividerConfig.STYLE_NORMAL).setFirst(isFirstPage);
                item.isVipGroup = productItem.extIsVipGroup;

                if ("p2p_transfer".equalsIgnoreCase(listTypeName) || "b2c_transfer".equalsIgnoreCase(listTypeName)) {
                    item.isTransfer = true;
                }

                // Needs no dianjin display, a non-transfer list and the category productType
                // TRANSFER_REQUEST.
                item.isTransferRequest = !(item.showDianjin) && !(item.isTransfer) &&
                        "TRANSFER_REQUEST".equalsIgnoreCase(category.productType);

                if (hasProductName && productIndex > 0 &&
                        category.productList.get(productIndex - 1) != null &&
                        category.productList.get(productIndex - 1).extSameAnyiProductCounts > 1) {
                    item.divider.setStyle(FinanceListDivider.DividerConfig.STYLE_FULL);
                }

                if (showCategoryTitle) {
                    item.divider.setStyle(hasProductName && productIndex == 0 ?
                            FinanceListDivider.DividerConfig.STYLE_TITLE_FIRST :
                            FinanceListDivider.DividerConfig.STYLE_GROUP);
                }

                // 在分组内部的产品在横幅图片下面
                if (index > 0 && "IMAGE-LINKS-SLIDE".equals(productCategories.get(index - 1).type) && "recommand".equals(category.productType)) {
                    item.divider.setStyle(FinanceListDivider.DividerConfig.STYLE_FULL);
                }

                // A grouped product yields two rows, its normal row and an ExpandableListItem
                // wrapping the same ProductItem, whose divider is GROUP for the category's last
                // product and FULL otherwise.
                if (productItem.extSameAnyiProductCounts > 1) {
                    addProductItem(items, productItem, item);
                    ExpandableListItem expandableItem = new ExpandableListItem(item);

                    expandableItem.dividerStyle.setStyle(productIndex == productCount - 1 ?
                            FinanceListDivider.DividerConfig.STYLE_GROUP :
                            FinanceListDivider.DividerConfig.STYLE_FULL);

                    items.add(expandableItem);

                } else {
                    // A small image turns the product into a banner instead of a product row:
                    // BannerItem2 for most item types, BannerItem3 through addSaxoItem for saxo
                    // and pazqHK.
                    if (!TextUtils.isEmpty(productItem.smallProductImage)) {

                        if (!"saxo".equals(productItem.itemType) && !"pazqHK".equals(productItem.itemType)) {
                            BannerModel bannerModel = buildBanner(null, productItem, category.listType, category.userGroup);
                            // The third argument is true only for the last category on the final
                            // page.
                            BannerItem2 viewItem = new BannerItem2(bannerModel, false, index == categorySize - 1 && isLast);
                            items.add(viewItem);
                        } else {
                            addSaxoItem(args, items, isLast, categorySize, index, category, productCount, productIndex, productItem);
                        }
                    } else {
                        addProductItem(items, productItem, item);
                    }
                }
            }
        }

        // Only the last row of the final page gets its divider switched on, through whichever
        // setter its type has; for a ProductItemAdapter the flag goes on the wrapped ProductItem.
        // An empty list gives null, which matches no branch.
        if (isLast) {

            ViewItem viewItem = items.size() - 1 >= 0 ? items.get(items.size() - 1) : null;

            if (viewItem instanceof ExpandableListItem) {
                ((ExpandableListItem) viewItem).setDividerShown(true);
            } else if (viewItem instanceof ProductItemAdapter) {
                ((ProductItem) viewItem.getData()).divider.showLast(true);
            } else if (viewItem instanceof InvestProductItem) {
                ((InvestProductItem) viewItem).setDividerShown(true);
            } else if (viewItem instanceof LuTipItem) {
                ((LuTipItem) viewItem).setDividerShown(true);
            } else if (viewItem instanceof EmptyGuideItem) {
                ((EmptyGuideItem) viewItem).setShowDivider(true);
            } else if (viewItem instanceof AboutInfoItem) {
                ((AboutInfoItem) viewItem).setTopDividerVisible(true);
            }

            // Mixed lists get a more-row only at the end of the final page.
            if (isMixedType) {
                items.add(new MoreItemModel(args));
            }
        }

        return items;
    }

    private void addLogoTextItem(Product category, List<ViewItem> items, boolean isFirstPage) {
        if (StringUtils.isNotEmpty(category.type) && "LOGO-TEXT".equals(category.type)) {
            items.add(new LoginLogoItem(category, isFirstPage));
        }
    }

    private void addLogoItem(List<ViewItem> items, Product category, String typeName) {
        if ("LOGO".equalsIgnoreCase(typeName) && category != null && category.logoStyle != null) {
            //logo item
            items.add(new LogoItem(buildLogoStyle(category), false));
        }
    }

    private void addAboutItem(Product category, List<ViewItem> items, boolean isFirstPage) {
        if (StringUtils.isNotEmpty(category.type) && "ABOUT-INFO".equals(category.type) && category.aboutList != null && category.aboutList.size() > 0) {
            items.add(new AboutInfoItem(category, isFirstPage));
        }
    }


    private void addEmptyGuideItem(List<ViewItem> items, Product category, ProductItemContext args, boolean isFirstPage) {
        if (StringUtils.isNotEmpty(category.type) && "EMPTY-GUIDE".equals(category.type)) {
            items.add(new EmptyGuideItem(category, args, isFirstPage));
        }
    }

    private void addSaxoItem(ProductItemContext args, List<ViewItem> items, boolean isLast, int categorySize, int index, Product category, int productCount, int productIndex, ProductInfo productItem) {

        // True only for the last product of the last category on the final page.
        boolean isShowDiverDir = isLast && index == categorySize - 1 && productIndex == productCount - 1;

        ViewItem dierDirItem = items.size() > 0 ? items.get(items.size() - 1) : null;
        boolean showRadius = false;
        boolean showMargin = false;

        // The previous row decides the look: after another BannerItem3 corners are rounded; after
        // a CategoryArrowItem that is not rounded, or a CategoryTitleItem, a margin is added.
        if (dierDirItem != null) {
            showRadius = dierDirItem instanceof BannerItem3;
            if (!showRadius && dierDirItem instanceof CategoryArrowItem || dierDirItem instanceof CategoryTitleItem) {
                showMargin = true;
            }
        }

        BannerItem3 bannerItem3 = new BannerItem3(
                args,
                buildBanner(null, productItem, productItem.itemType, category.userGroup),
                showRadius, showMargin, isShowDiverDir
        );
        items.add(bannerItem3);
    }

    private void addEntryItem(ProductItemContext args, List<ViewItem> items, boolean isFirstPage, Product category) {
        if ("ENTRY".equalsIgnoreCase(category.type)) {
            items.add(new InvestProductItem(category, args, isFirstPage));
        }
    }

    private void addImageLinksItem(List<ViewItem> items, Product category, String typeName) {
        int imgCount = category.imageLinks == null ? 0 : category.imageLinks.size();
        if (imgCount > 0 && "IMAGE-LINKS-SLIDE".equalsIgnoreCase(typeName)) {

            BannerModel bannerModel = buildBanner(category, null, category.listType, category.userGroup);
            BannerItem2 viewItem = new BannerItem2(bannerModel, getBannerMargin(category).first, false);
            items.add(viewItem);
        }
    }

    /**
     * One LuTipItem per link; the first gets LINK_FIRST, the rest GROUP.
     */
    private void addHttpLinksItems(List<ViewItem> items, Product category, String typeName) {
        int linkCount = category.httpLinks == null ? 0 : category.httpLinks.size();
        if (linkCount > 0 && "HTTP-LINKS-LIST".equalsIgnoreCase(typeName)) {

            for (int index = 0; index < linkCount; index++) {

                Product.HttpLink httpLink = category.httpLinks.get(index);

                divider = new FinanceListDivider.DividerConfig();

                LuTipItem tipItem = new LuTipItem(category.listType, category.userGroup, httpLink,
                        divider.setStyle(index == 0 ? FinanceListDivider.DividerConfig.STYLE_LINK_FIRST : FinanceListDivider.DividerConfig.STYLE_GROUP));
                items.add(tipItem);
            }
        }
    }

    /**
     * No title when the name is empty, repeats the previous page's last title, or the category is
     * ENTRY; vertical-center titles need at least one http link, other titles at least one
     * product.
     */
    private void addTitleItem(ProductListGson data, ProductItemContext args, List<ViewItem> items, boolean isFirstPage, Product category) {
        if (StringUtils.isNotEmpty(category.productName) &&
                !category.productName.equals(data.lastProductCategoryTitle) &&
                !"ENTRY".equalsIgnoreCase(category.type)) {

            if ("vertical-center".equalsIgnoreCase(category.titleStyle)) {
                if (category.httpLinks != null && category.httpLinks.size() > 0) {
                    items.add(new CategoryTitleItem(category, isFirstPage));
                }
            } else {
                if (category.productList != null && category.productList.size() > 0) {
                    CategoryArrowItem titleItem = new CategoryArrowItem(null, category, args, isFirstPage);
                    items.add(titleItem);
                }
            }
        }
    }

    /**
     * Items styled vertical-center get ProductCenterItem; every other style gets
     * ProductItemAdapter.
     */
    private void addProductItem(List<ViewItem> items, ProductInfo productItem, ProductItem item) {
        if ("vertical-center".equalsIgnoreCase(productItem.itemStyle)) {
            items.add(new ProductCenterItem(item));
        } else {
            items.add(new ProductItemAdapter(item));
        }
    }

    /**
     * Walks forward from groupIndex + 1, adding a GROUP-styled row per product while it matches
     * the one before it. A match needs the same non-null listTypeName, plus either
     * isSelectTwoProduct on the next product or isRMCB on the previous one. isTransfer is copied
     * along the chain. Returns groupIndex plus the rows added, so 2 with two matches gives 4.
     */
    public int addSameTypeProducts(List<ProductInfo> productInfos, List<ViewItem> items,
                                   ProductItem productItem, ProductInfo productInfo, int groupIndex, int totalCount) {
        int offset = 0;
        for (int j = groupIndex + 1; j < totalCount; j++) {
            ProductInfo sameTypeProduct = productInfos.get(j);
            if (!sameTypeProduct.isSelectTwoProduct() && !productInfo.isRMCB() || productInfo.listTypeName == null
                    || !productInfo.listTypeName.equals(sameTypeProduct.listTypeName)) {
                break;
            }
            ProductItem productItem1 = new ProductItem(productItem.listContext).bind(sameTypeProduct);
            productItem1.divider.setStyle(FinanceListDivider.DividerConfig.STYLE_GROUP);
            // 是不是transfer
            productItem1.isTransfer = productItem.isTransfer;
            // 是不是转让请求
            productItem1.isTransferRequest = !(productItem1.showDianjin) && !(productItem1.isTransfer) &&
                    "TRANSFER_REQUEST".equalsIgnoreCase(sameTypeProduct.productType);
            ViewItem viewItem = new ProductItemAdapter(productItem1);
            items.add(viewItem);
            offset++;
            productInfo = sameTypeProduct;
            productItem = productItem1;
        }
        return groupIndex += offset;
    }

    /**
     * Maps three fixed promotionType values to location ids 501, 0 and 401; any other type also
     * uses 0. Scans in list order, skipping nulls, and returns the first promotion at that
     * location; with 0, any promotion outside 501 and 401 qualifies. A null list or no match
     * returns null.
     */
    public Promotion findPromotion(long promotionType, List<Promotion> promotions) {
        if (promotions != null) {
            int locationId = 0;
            if (promotionType == -999999999L) {
                locationId = 501;
            } else if (promotionType == -999999998L) {
                locationId = 0;
            } else if (promotionType == -999999997L) {
                locationId = 401;
            }

            for (Promotion defaultPromotion : promotions) {
                if (defaultPromotion == null) {
                    continue;
                }

                if (locationId == 0 && defaultPromotion.locationId != 501 && defaultPromotion.locationId != 401) {
                    return defaultPromotion;
                }

                if (defaultPromotion.locationId == locationId) {
                    return defaultPromotion;
                }
            }
        }

        return null;
    }

    /**
     * Exactly one source must be given. A product yields one entry from its id, schemaLink and
     * small image. A category with image links yields one entry per link and takes its weight from
     * the first link's ratio. Any other combination returns an empty model; listTypeName goes to
     * type and userGroup to link.
     */
    private BannerModel buildBanner(Product category, ProductInfo productItem, String listTypeName, String userGroup) {
        BannerModel bannerModel = new BannerModel();
        if (productItem != null && category == null) {
            bannerModel.title = productItem.bannerType;
            bannerModel.type = listTypeName;
            bannerModel.link = userGroup;
            bannerModel.weight = productItem.ratio;
            bannerModel.entries.add(new BannerModel.BannerEntry(productItem.id, productItem.schemaLink, productItem.smallProductImage));
        } else if (productItem == null && category != null && category.imageLinks != null && category.imageLinks.size() > 0) {
            bannerModel.title = category.bannerType;
            bannerModel.type = listTypeName;
            bannerModel.link = userGroup;
            bannerModel.weight = getBannerMargin(category).second;

            for (Product.ImageLink imageLink : category.imageLinks) {
                bannerModel.entries.add(new BannerModel.BannerEntry(String.valueOf(imageLink.id), imageLink.schemaLink, imageLink.smallProductImage));
            }
        }
        return bannerModel;
    }

    /**
     * Reads only the first image link: first is whether its margin is nonzero, second is its
     * ratio; without images the result is (false, 0f).
     */
    private Pair<Boolean, Float> getBannerMargin(Product category) {
        final boolean hasImg = category != null && category.imageLinks != null && category.imageLinks.size() > 0;
        return Pair.create(
                hasImg ? category.imageLinks.get(0).margin != 0 : false,
                hasImg ? category.imageLinks.get(0).ratio : 0.0f
        );
    }

    /**
     * Maps padding to step, bgColor to label, height to min, width to max and pictureUrl to unit,
     * matching how LogoItem reads them.
     */
    private ProductRange buildLogoStyle(Product productCategory) {
        ProductRange range = new ProductRange();
        range.step = productCategory.logoStyle.padding;
        range.label = productCategory.logoStyle.bgColor;
        range.min = productCategory.logoStyle.height;
        range.max = productCategory.logoStyle.width;
        range.unit = productCategory.logoStyle.pictureUrl;
        return range;
    }
}
