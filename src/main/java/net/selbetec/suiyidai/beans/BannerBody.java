/*
 * Gson fills these classes from the banner reply by matching field names to JSON keys, so renaming
 * a field breaks the mapping. A missing key leaves its field null, which FindRequest checks before
 * use.
 */
package net.selbetec.suiyidai.beans;

import java.util.List;

/**
 * banner 接口的返回：data.banner 为轮播图。
 */
public class BannerBody {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<BannerBean> banner;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public static class BannerBean {
            private String id;
            private String picture;
            private String url;

            public String getId() {
                return id;
            }

            public String getPicture() {
                return picture;
            }

            public String getUrl() {
                return url;
            }
        }
    }
}
