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
	 * @param mobile
	 * @param status
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCustomers(String mobile, short status, int pageIndex, int pageSize) throws Exception;

	/**
	 * 查询会员卡信息
	 * 
	 * @param cardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCardCustomerInfo(String cardCode) throws Exception;

	/**
	 * 按消费记录查询会员总数
	 * 
	 * @param cardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getCards(String cardCode) throws Exception;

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
	 * @param customerId
	 * @param startPage
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getMoneyFlow(String customerId, int startPage, int pageSize) throws Exception;

	/**
	 * 获取积分流水
	 * 
	 * @param customerId
	 * @param startPage
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getDegreeFlow(String customerId, int startPage, int pageSize) throws Exception;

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
	 * @param cardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult queryCardStatus(String cardCode) throws Exception;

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
	public RemoteResult getKindCard(String shopId, boolean isShop) throws Exception;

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
	 * @param kindCardId
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult saveCard2(String kindCardId, String customerId) throws Exception;

	/**
	 * 修改密码
	 * 
	 * @param oldPword
	 * @param newPword
	 * @return
	 * @throws Exception
	 */
	public RemoteResult updatePword(String oldPword, String newPword) throws Exception;

	/**
	 * 忘记密码
	 * 
	 * @param serial
	 *            会员手机号
	 * @return
	 * @throws Exception
	 */
	public RemoteResult forgetPassword(String serial) throws Exception;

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
	 * @param chargeAccountId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult chargeCard(String chargeAccountId, double money, double giftMoney, String memo,
			short payWay, double payAmount, String remark) throws Exception;

	/**
	 * 查询赠送积分
	 * 
	 * @param customerId
	 * @param allMoney
	 * @return
	 * @throws Exception
	 */
	public RemoteResult getGiftMoney(String customerId, Double allMoney) throws Exception;

	/**
	 * 补赠积分
	 * 
	 * @param autoId
	 * @param num
	 * @param degreeId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult degreeSend(String autoId, Double num, String degreeId) throws Exception;

	/**
	 * 积分充值接口
	 * 
	 * @param autoId
	 * @param degreeId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult degreeCharge(String autoId, String degreeId) throws Exception;

	/**
	 * 停卡
	 * 
	 * @param customerId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult stopCard(String customerId) throws Exception;

	/**
	 * 换卡
	 * 
	 * @param autoId
	 * @param allCardCode
	 * @return
	 * @throws Exception
	 */
	public RemoteResult cardChange(String autoId, String allCardCode) throws Exception;

	/**
	 * 根据流水号查询打印小票
	 * 
	 * @param autoId
	 * @return
	 * @throws Exception
	 */
	public RemoteResult printCharge(String autoId) throws Exception;
}
