package net.selbetec.suiyidai.beans;

/**
 * 产品详情接口的返回，只作为 RetrofitApi 的返回类型。
 */
public class LoansDetailsBody {
}
