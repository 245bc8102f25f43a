package com.elnolin.eatery.card.remote;

import com.elnolin.card.bo.KindCard;
import com.elnolin.eatery.card.vo.RemoteResult;

/**
 * 卡接口服务
 * 
 */
public interface ICardService {
	/**
	 * 获取可售卖卡种
	 * 
	 * @param isAll
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getKindCard(boolean isAll) throws Exception;

	/**
	 * 删除会员卡种
	 * 
	 * @param kindCardId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult removeKindCard(String kindCardId) throws Exception;

	/**
	 * 保存卡种
	 * 
	 * @param kindCard
	 * @param selPlanId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveKindCard(KindCard kindCard, String selPlanId) throws Exception;

	/**
	 * 获取卡封面
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCardCover() throws Exception;

	/**
	 * 获取卡样式
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCardStyle() throws Exception;

	/**
	 * 获取充值优惠活动
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getDiscountPlan() throws Exception;

	/**
	 * 获取图片
	 * 
	 * @param attachmentId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getAttachment(String attachmentId) throws Exception;

	/**
	 * 获取卡种信息
	 * 
	 * @param keyword
	 * @return
	 * @throws Exception
	 */
	public RemoteResult queryCard(String keyword) throws Exception;

	/**
	 * 关键字查询用户
	 * 
	 * @param cardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult searchCard(String cardCode) throws Exception;

	/**
	 * 获取历史充值
	 * 
	 * @param cardId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getMoneyFlowOfChargeOfHistory(String cardId, int page, int pageSize)
			throws Exception;

	/**
	 * 普通充值接口
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult cardCharge(String cardId, double pay, double fee, String operatorId,
			short payMode, double num, String sellerId) throws Exception;

	/**
	 * Sends messageText to the mobile number of the customer identified by customerId. Like
	 * every other call here, it returns a RemoteResult and declares Exception. Callers must
	 * therefore handle both the returned result and a thrown failure.
	 */
	public RemoteResult sendMessage(String mobile, String messageText, String customerId) throws Exception;
}
