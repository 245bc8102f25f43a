package com.elnolin.eatery.card.remote;

import com.elnolin.card.bo.Customer;
import com.elnolin.eatery.card.vo.CardPublishVo;
import com.elnolin.eatery.card.vo.RemoteResult;
import com.elnolin.eatery.security.bo.User;

import java.util.List;

/**
 * 会员接口服务
 * 
 */
public interface ICustomerService {
	/**
	 * 查询总数
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getTotalCount() throws Exception;

	/**
	 * 查询会员（按手机号码)
	 * 
	 * @param keyword
	 * @param type
	 * @param pageSize
	 * @param pageNo
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCustomers(String keyword, short type, int pageSize, int pageNo) throws Exception;

	/**
	 * 查询会员卡信息
	 * 
	 * @param mobile
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCardCustomerInfo(String mobile) throws Exception;

	/**
	 * 按消费记录查询会员总数
	 * 
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCards(String customerId) throws Exception;

	/**
	 * 更新会员信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult updateCustomer(Customer customer) throws Exception;

	/**
	 * 获取用户信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getUserInfo() throws Exception;

	/**
	 * 获取充值流水
	 * 
	 * @param cardId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getMoneyFlow(String cardId, int page, int pageSize) throws Exception;

	/**
	 * 获取积分流水
	 * 
	 * @param cardId
	 * @param page
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getDegreeFlow(String cardId, int page, int pageSize) throws Exception;

	/**
	 * 根据加盟商查询发卡人
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getUserInfoOfCardSeller() throws Exception;

	/**
	 * 发卡接口
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult publishCard(CardPublishVo cardPublish) throws Exception;

	/**
	 * 查询会员有无应用
	 * 
	 * @param mobile
	 * @return
	 * @throws Exception
	 */
	public RemoteResult queryCardStatus(String mobile) throws Exception;

	/**
	 * 删除（停用）
	 * 
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult delCustomer(String customerId) throws Exception;

	/**
	 * 加载卡种信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getKindCard(String excludeKindCardId, boolean isNeedAll) throws Exception;

	/**
	 * 查询办理会员卡人
	 * 
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getUserCardSeller() throws Exception;

	/**
	 * 办理会员卡
	 * 
	 * @param mobile
	 * @param cardId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveCard2(String mobile, String cardId) throws Exception;

	/**
	 * 修改密码
	 * 
	 * @param cardId
	 * @param password
	 * @return
	 * @throws Exception
	 */
	public RemoteResult updatePword(String cardId, String password) throws Exception;

	/**
	 * 忘记密码
	 * 
	 * @param mobile
	 *            会员手机号
	 * @return
	 * @throws Exception
	 */
	public RemoteResult forgetPassword(String mobile) throws Exception;

	/**
	 * 绑定销售人员
	 * 
	 * @param bindUser
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveUserInfo(List<User> bindUser) throws Exception;

	/**
	 * 充值接口
	 * 
	 * @param cardId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult chargeCard(String cardId, double pay, double fee, String operatorId,
			short payMode, double num, String sellerId) throws Exception;

	/**
	 * 查询赠送积分
	 * 
	 * @param kindCardId
	 * @param allMoney
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getGiftMoney(String kindCardId, Double allMoney) throws Exception;

	/**
	 * 补赠积分
	 * 
	 * @param cardId
	 * @param num
	 * @param operatorId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult degreeSend(String cardId, Double num, String operatorId) throws Exception;

	/**
	 * 积分充值接口
	 * 
	 * @param degreeFlowId
	 * @param operatorId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult degreeCharge(String degreeFlowId, String operatorId) throws Exception;

	/**
	 * 停卡
	 * 
	 * @param cardId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult stopCard(String cardId) throws Exception;

	/**
	 * 换卡
	 * 
	 * @param moneyFlowId
	 * @param operatorId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult cardChange(String moneyFlowId, String operatorId) throws Exception;

	/**
	 * 根据流水号查询打印小票
	 * 
	 * @param moneyFlowId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult printCharge(String moneyFlowId) throws Exception;
}
