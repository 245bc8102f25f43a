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
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveKindCard(KindCard kindCard, String id) throws Exception;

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
	 * @param cardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult queryCard(String cardCode) throws Exception;

	/**
	 * 关键字查询用户
	 * 
	 * @param keyWord
	 * @return
	 * @throws Exception
	 */
	public RemoteResult searchCard(String keyWord) throws Exception;

	/**
	 * 获取历史充值
	 * 
	 * @param momentonId
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getMoneyFlowOfChargeOfHistory(String momentonId, int pageIndex, int pageSize)
			throws Exception;

	/**
	 * 普通充值接口
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult cardCharge(String cardCode, double money, double giftMoney, String chargeType,
			short payWay, double payAmount, String memo) throws Exception;

	/**
	 * Sends a message with the given title and content for the card identified by cardCode. Like
	 * every other call here, it returns a RemoteResult and declares Exception. Callers must
	 * therefore handle both the returned result and a thrown failure.
	 */
	public RemoteResult sendMessage(String content, String title, String cardCode) throws Exception;
}
