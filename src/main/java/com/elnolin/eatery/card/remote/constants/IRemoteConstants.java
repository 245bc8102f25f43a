/*
 * Gathers the string names used with the remote services. A few, such as "Login", carry no METHOD_
 * prefix, and the rest are method names. Each is a public static final String set from a literal,
 * so other classes compile the value into their own code. After a value changes, those classes
 * need recompiling to pick it up. The class has no behaviour, and nothing here checks that a value
 * matches anything on the remote side.
 */
package com.elnolin.eatery.card.remote.constants;

/**
 * 系统接口服务参数定义
 * 
 */
public class IRemoteConstants {
	/**
	 * 系统接口
	 */
	final public static String LOGIN = "Login";

	/**
	 * This and the next constant start with a capital letter, while every METHOD_ value starts
	 * lower-case. String comparison in Java is case-sensitive, so the exact spelling must be kept.
	 */
	final public static String CUSTOMER = "Customer";

	final public static String CUSTOMER_LOGIN = "CustomerLogin";

	final public static String METHOD_MERCHANT = "listMerchant";

	/**
	 * `METHOD_LOGIN` and `METHOD_CARD_LOGIN` hold different values, so an account login and a card
	 * login cannot share one constant.
	 */
	final public static String METHOD_LOGIN = "login";

	final public static String METHOD_CARD_LOGIN = "cardLogin";

	/**
	 * `METHOD_QUERYSHOP` and `METHOD_QUERY_SHOP` hold different strings, camel case versus
	 * underscore, so swapping one for the other changes the name used.
	 */
	final public static String METHOD_QUERYSHOP = "queryShop";

	final public static String METHOD_QUERY_SHOP = "query_shop";

	final public static String METHOD_QUERY_SMS = "querySmsCapability";

	final public static String METHOD_SEND_SMS = "sendSms";

	final public static String METHOD_SAVE_CONFIG = "saveConfig";

	final public static String METHOD_GET_CONFIG = "getConfig";
	/**
	 * 卡密码重置
	 */
	final public static String METHOD_RESET_CARDPASSWORD = "resetCardPassword";
	/**
	 * 办理会员卡
	 */
	final public static String METHOD_PUBLISH_CARD = "saveCard";

	/**
	 * 查询会员是否已有应用
	 */
	final public static String METHOD_QUERY_CARD_STATUS = "isCardApp";

	/**
	 * 查询会员（关键字）
	 */
	final public static String METHOD_GET_CUSTOMER = "getCustomer";

	/**
	 * 查询会员详情
	 */
	final public static String METHOD_GET_CUSTOMER_DETAIL = "getCustomerDetail";

	/**
	 * 获取会员卡种
	 */
	final public static String METHOD_GET_KIND_CARD = "getKindCard";

	/**
	 * 查询办理会员卡人
	 */
	final public static String METHOD_GET_CARDSELLER = "getUserInfoOfCardSeller";

	/**
	 * "saveCard2" is not the "saveCard" held by `METHOD_PUBLISH_CARD`, so these two constants are
	 * not interchangeable.
	 */
	final public static String METHOD_SAVE_CARD2 = "saveCard2";

	final public static String METHOD_FORGET_PASSWORD = "forgetPassword";

	/**
	 * 修改会员信息
	 */
	final public static String METHOD_UPDATE_CUSTOMER = "updateCustomer";

	final public static String METHOD_GET_USERINFO = "getUserInfo";

	final public static String METHOD_UPDATE_CARD_SELLER = "updateUserInfo";

	/**
	 * Holds the same string as `METHOD_GET_CARDSELLER`, so either constant gives an identical
	 * name.
	 */
	final public static String METHOD_GET_USERINFOOFCARDSELLER = "getUserInfoOfCardSeller";

	final public static String METHOD_GET_MONEYFLOW = "getMoneyFlowOfToday";

	final public static String METHOD_GET_MONEYFLOWSTA = "getMoneyFlowStaOfToday";

	/**
	 * Differs from `METHOD_GET_MONEYFLOW`: that one is "getMoneyFlowOfToday", while this one is
	 * "getMoneyFlow".
	 */
	final public static String METHOD_GET_MONEYFLOWBYCARDID = "getMoneyFlow";

	final public static String METHOD_GET_DEGREEFLOW = "getDegreeFlow";

	final public static String METHOD_PAY = "pay";

	final public static String METHOD_PAYFAIL = "payFail";

	/**
	 * `METHOD_QUERY_CARD` and `METHOD_SEARCH_CARD` hold different names, "queryCard" and
	 * "searchCard", so choosing the wrong one changes which name is used.
	 */
	final public static String METHOD_QUERY_CARD = "queryCard";

	/**
	 * 删除会员卡
	 */
	final public static String METHOD_DEL_CUSTOMER = "delCustomer";

	/**
	 * 查询会员( 关键字)
	 */
	final public static String METHOD_SEARCH_CARD = "searchCard";
	/**
	 * 获取会员统计数
	 */
	final public static String METHOD_GET_TOTALCOUNT = "getTotalCount";

	/**
	 * 保存会员卡种
	 */
	final public static String METHOD_SAVE_KIND_CARD = "saveKindCard";
	/**
	 * 删除卡种
	 */
	final public static String METHOD_REMOVE_KIND_CARD = "removeKindCard";
	/**
	 * 获取封面
	 */
	final public static String METHOD_GET_CARD_COVER = "getCardCover";

	/**
	 * 获取卡样式
	 */
	final public static String METHOD_GET_CARD_STYLE = "getCardStyle";
	/**
	 * 获取充值优惠活动
	 */
	final public static String METHOD_GET_DISCOUNT_PLAN = "getDiscountPlan";

	/**
	 * 获取图片
	 */
	final public static String METHOD_GET_ATTACHMENT = "getAttachment";

	/**
	 * 获取卡信息
	 */
	final public static String METHOD_GET_CARD_CUSTOMERINFO = "getCustomerregister";

	/**
	 * 系统充值
	 */
	final public static String METHOD_DEGREE_CHARGE = "degreeChange";

	/**
	 * 积分充值
	 */
	final public static String METHOD_DEGREE_SEND = "degreeSend";

	/**
	 * 停卡
	 */
	final public static String METHOD_STOPCARD = "delCard";

	/**
	 * 交换
	 */
	final public static String METHOD_CARDCHANGE = "cardChange";

	/**
	 * 获取历史充值
	 */
	final public static String METHOD_GET_CHARGE_HISTORY = "getMoneyFlowOfChargeOfHistory";

	/**
	 * 充值
	 */
	final public static String METHOD_CHARGECARD = "cardCharge";

	/**
	 * 小票
	 */
	final public static String METHOD_PRINT_CHARGE = "printCharge";

	/**
	 * 赠品
	 */

	final public static String METHOD_GETGIFTPAGE = "getDegreeGift";
	/**
	 * 积分兑换
	 */
	final public static String METHOD_DEGREEGIFT = "degreeGift";

	/**
	 * 获取积分赠送积分
	 */
	final public static String METHOD_GET_GIFT_MONEY = "getGift";

	/**
	 * 查询消息
	 */
	final public static String METHOD_GET_NOTIFICATION = "getNotification";
	/**
	 * 保存消息
	 */
	final public static String METHOD_SAVE_NOTIFICATION = "saveNotification";
	/**
	 * 删除信息
	 */
	final public static String METHOD_REMOVE_NOTIFICATION = "removeNotification";

	/**
	 * 获取通知数量
	 */
	final public static String METHOD_GET_NOTIFICATION_COUNT = "getNotificationCount";
}
