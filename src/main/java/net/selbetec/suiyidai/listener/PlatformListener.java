/*
 * Callback for a product-list request: one page of products, or a failure.
 */
package net.selbetec.suiyidai.listener;

import java.util.List;

import net.selbetec.suiyidai.beans.LoansListBody;

public interface PlatformListener {

    void getPlatformListSuccess(List<LoansListBody.DataBean.ProductBean> listBeanList);

    void getPlatformListFailure();

}
