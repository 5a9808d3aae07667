/*
 * Maps product category settings: a version and a list of add entries, each pairing a filter with
 * two detail URLs, display rules and a needLogin string. Unlike most models here, the outer types
 * keep their fields private behind getter and setter pairs. The sample has one entry whose filter
 * is category ZZB_LFB, productId "0" and an empty productType. Its rules are nav for the product
 * detail and modal for the account invest detail, and needLogin is "N".
 */
package com.garrira.android.v2.app.api.entity.other;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class FinanceProductSettingModel extends JsonModel {

    /**
     * productCategorySettings : {"version":0,"add":[{"filter":{"productCategory":"ZZB_LFB","productId":"0","productType":""},"productDetailUrl":"lufaxapp://product/detail?productCategory=ZZB_LFB&productId=0&productType=7&productName=","accountInvestDetailUrl":"lufaxapp://product/detail?productCategory=ZZB_LFB&productId=[todo]&productType=7&productName=","rules":{"productDetailMode":"nav","accountInvestDetailMode":"modal"},"needLogin":"N"}]}
     */

    private ProductCategorySettingsEntity productCategorySettings;

    /**
     * Returns the settings block as held. It is null until setProductCategorySettings runs or a
     * reply fills it.
     */
    public ProductCategorySettingsEntity getProductCategorySettings() {
        return productCategorySettings;
    }

    public void setProductCategorySettings(ProductCategorySettingsEntity productCategorySettings) {
        this.productCategorySettings = productCategorySettings;
    }

    /**
     * This type extends JsonModel and also holds a field of its own type, so one settings block
     * can contain another. At this level the sample carries only version and add.
     */
    public static class ProductCategorySettingsEntity extends JsonModel {

        /**
         * version is a String, though the sample sends the number 0, so any ordering check on it
         * must parse the text first.
         */
        private String version;
        private ProductCategorySettingsEntity productCategorySettings;

        public ProductCategorySettingsEntity getProductCategorySettings() {
            return productCategorySettings;
        }

        public void setProductCategorySettings(ProductCategorySettingsEntity productCategorySettings) {
            this.productCategorySettings = productCategorySettings;
        }

        public List<AddEntity> getAdd() {
            return add;
        }

        public void setAdd(List<AddEntity> add) {
            this.add = add;
        }

        /**
         * The add list is null unless it is set or filled from a reply, so callers that iterate it
         * need a null check. The sample holds one entry.
         */
        private List<AddEntity> add;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }


        /**
         * One setting entry. Every field is private and read or written only through its getter
         * and setter pair.
         */
        public static class AddEntity {
            /**
             * filter : {"productCategory":"ZZB_LFB","productId":"0","productType":""}
             * productDetailUrl : lufaxapp://product/detail?productCategory=ZZB_LFB&productId=0&productType=7&productName=
             * accountInvestDetailUrl : lufaxapp://product/detail?productCategory=ZZB_LFB&productId=[todo]&productType=7&productName=
             * rules : {"productDetailMode":"nav","accountInvestDetailMode":"modal"}
             * needLogin : N
             */

            private FilterEntity filter;
            /**
             * productDetailUrl and accountInvestDetailUrl are app-scheme links with
             * productCategory, productId, productType and productName query parameters. In the
             * sample both use productType=7.
             */
            private String productDetailUrl;
            private String accountInvestDetailUrl;
            private Rules rules;
            /**
             * needLogin is a string, "N" in the sample, not a boolean, so it is tested by
             * comparing text.
             */
            private String needLogin;

            public FilterEntity getFilter() {
                return filter;
            }

            public void setFilter(FilterEntity filter) {
                this.filter = filter;
            }

            public String getProductDetailUrl() {
                return productDetailUrl;
            }

            public void setProductDetailUrl(String productDetailUrl) {
                this.productDetailUrl = productDetailUrl;
            }

            public String getAccountInvestDetailUrl() {
                return accountInvestDetailUrl;
            }

            public void setAccountInvestDetailUrl(String accountInvestDetailUrl) {
                this.accountInvestDetailUrl = accountInvestDetailUrl;
            }

            public Rules getRules() {
                return rules;
            }

            public void setRules(Rules rules) {
                this.rules = rules;
            }

            public String getNeedLogin() {
                return needLogin;
            }

            public void setNeedLogin(String needLogin) {
                this.needLogin = needLogin;
            }

            /**
             * All filter values are strings, so a productId such as "0" is held as text.
             * subProductCategory does not appear in the sample and stays null unless set.
             */
            public static class FilterEntity {
                /**
                 * productCategory : ZZB_LFB
                 * productId : 0
                 * productType :
                 */

                private String accountInvestDetailMode;
                private String productCategory;
                private String productId;
                private String productType;
                private String subProductCategory;

                public String getProductCategory() {
                    return productCategory;
                }

                public void setProductCategory(String productCategory) {
                    this.productCategory = productCategory;
                }

                public String getProductId() {
                    return productId;
                }

                public void setProductId(String productId) {
                    this.productId = productId;
                }

                public String getProductType() {
                    return productType;
                }

                public void setProductType(String productType) {
                    this.productType = productType;
                }

                public String getSubProductCategory() {
                    return subProductCategory;
                }

                public void setSubProductCategory(String subProductCategory) {
                    this.subProductCategory = subProductCategory;
                }
            }

            /**
             * Both fields are public, so they can be read or assigned directly as well as through
             * the accessors. The sample values are nav for productDetailMode and modal for
             * accountInvestDetailMode.
             */
            public static class Rules {
                /**
                 * productDetailMode : nav
                 * accountInvestDetailMode : modal
                 */

                public String productDetailMode;
                public String accountInvestDetailMode;

                public String getProductDetailMode() {
                    return productDetailMode;
                }

                public String getAccountInvestDetailMode() {
                    return accountInvestDetailMode;
                }

                public void setAccountInvestDetailMode(String accountInvestDetailMode) {
                    this.accountInvestDetailMode = accountInvestDetailMode;
                }
            }
        }
    }
}
