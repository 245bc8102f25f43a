package com.elnolin.eatery.card.remote;

import com.elnolin.eatery.card.vo.PayBill;
import com.elnolin.eatery.card.vo.RemoteResult;

/**
 * 收银员接口
 * <p/>
 * 
 */
public interface IRechargeService {
    /**
     * 获取金额流水
     *
     * @return
     * @throws Exception
     */
    public RemoteResult getMoneyFlowOfToday(int pageSize, int page) throws Exception;

    /**
     * 获取金额流水统计
     *
     * @return
     * @throws Exception
     */
    public RemoteResult getMoneyFlowStaOfToday() throws Exception;

    /**
     * 获取加盟商
     *
     * @return
     * @throws Exception
     */
    public RemoteResult getListMerchant() throws Exception;

    /**
     * 获取查询充值信息
     *
     * @return
     * @throws Exception
     */
    public RemoteResult getMessageNum() throws Exception;

    /**
     * 获取支付信息
     *
     * @param orderId
     * @return
     * @throws Exception
     */
    public RemoteResult getPay(String orderId) throws Exception;

    /**
     * 支付失败
     *
     * @param apGe
     * @return
     * @throws Exception
     */
    public RemoteResult payFail(String apGe) throws Exception;

    /**
     * 获取orderInfo
     *
     * @param orderId
     * @param payBill
     * @return
     */
    public String getOrderInfo(String orderId, PayBill payBill);
}
