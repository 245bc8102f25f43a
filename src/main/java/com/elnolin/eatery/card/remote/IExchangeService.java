package com.elnolin.eatery.card.remote;

import com.elnolin.card.bo.DegreeFlow;
import com.elnolin.eatery.card.vo.RemoteResult;

/**
 * 积分兑换接口服务
 * 
 */
public interface IExchangeService {
	/**
	 * 获取赠品
	 * 
	 * @param startPage
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getGiftPage(int startPage, int pageSize) throws Exception;

	/**
	 * 获取卡信息
	 * 
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public RemoteResult queryCard(String keyword) throws Exception;

	/**
	 * 兑换
	 * 
	 * @param degreeFlows
	 * @return
	 * @throws Exception
	 */
	public RemoteResult changeGift(DegreeFlow[] degreeFlows, String operatorId) throws Exception;
}
