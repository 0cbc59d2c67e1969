/*
 * Holds the product list reply as Gson fills it. Field names must equal the JSON keys, including
 * the underscore in money_from_to, and absent keys stay null. GetPlatformRequest treats a null
 * data object as a failure and a null product list as an empty page.
 */
package net.selbetec.suiyidai.beans;

import java.util.List;

/**
 * 产品列表接口的返回：data.product 为当前页的产品。
 */
public class LoansListBody {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ProductBean> product;

        public List<ProductBean> getProduct() {
            return product;
        }

        /**
         * Every field is kept as text; no number parsing happens in this class.
         */
        public static class ProductBean {
            private String id;
            private String name;
            private String logo;
            private String url;
            private String money_from_to;
            private String term;
            private String interest;
            private String label;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getLogo() {
                return logo;
            }

            public String getUrl() {
                return url;
            }

            public String getMoney_from_to() {
                return money_from_to;
            }

            public String getTerm() {
                return term;
            }

            public String getInterest() {
                return interest;
            }

            public String getLabel() {
                return label;
            }
        }
    }
}
