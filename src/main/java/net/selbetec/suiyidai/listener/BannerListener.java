/*
 * Reports a banner request's result: the banner list, or a failure.
 */
package net.selbetec.suiyidai.listener;

import java.util.List;

import net.selbetec.suiyidai.beans.BannerBody;

public interface BannerListener {

    void getBannerSuccess(List<BannerBody.DataBean.BannerBean> body);

    void getBannerFailure();

}
