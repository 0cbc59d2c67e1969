package net.selbetec.suiyidai.beans;

/**
 * 推荐接口的返回，只有 RetrofitApi 和 RecommendListener 用到的类型。
 */
public class GridBody {

    public static class DataBean {

        /**
         * This type has no fields, so Gson skips every key of a product.
         */
        public static class ProductBean {
        }
    }
}
