/*
 * Callback for the recommend request, delivering grid products or a failure.
 */
package net.selbetec.suiyidai.listener;

import java.util.List;

import net.selbetec.suiyidai.beans.GridBody;

public interface RecommendListener {

    void getPlatformListSuccess(List<GridBody.DataBean.ProductBean> listBeanList);

    void getPlatformListFailure();

}
