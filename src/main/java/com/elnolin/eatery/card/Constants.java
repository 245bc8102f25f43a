/*
 * Shared app constants: preference key strings, codes for gender, SINGLE and CHAIN, and price
 * tiers, NameItemVO option arrays for payment, print width, pricing mode, market pricing and text
 * colour, and a few int codes.
 */
package com.elnolin.eatery.card;

import com.elnolin.eatery.card.vo.NameItemVO;

public class Constants {
	public static final String APP_NAME = "CardDesk";

	public static final String CACHE_ROOT = "zmcard_card/cacheRoot";

	public static final String SERVER_ROOT_URL = "serverRootUrl";

	public static final String INSIDE_IDNUM = "insideIdNum";

	public static final String PRINT_WIDTH = "printWidth";

	public static final String HISTORY_LOGINUSERS = "historyLoginUsers";

	public static final String HISTORY_LOGINSHOPS = "historyLoginShops";

	public static final String SHOP_CODE = "shopCode";

	public static final String SHOP_NAME = "shopName";

	public static final String SHOP_TYPE = "shopType";

	/**
	 * Gender codes 1 and 2, stored as boxed Short like Card's sex field.
	 */
	public static final Short MALE = 1;
	public static final Short FEMALE = 2;
	/**
	 * SINGLE and CHAIN reuse codes 1 and 2 from MALE and FEMALE, so the field being read decides
	 * which meaning applies.
	 */
	public static final Short SINGLE = 1;

	public static final Short CHAIN = 2;
	public static final Short PRICE_100 = 1;

	public static final Short PRICE_500 = 2;

	public static final Short PRICE_1000 = 3;

	/**
	 * Payment option ids 1 to 5 match the PAY_ codes in MoneyFlow.
	 */
	public static final NameItemVO[] PAYMENT_ENUM = {
			new NameItemVO("1", "现金"),
			new NameItemVO("2", "银行卡"),
			new NameItemVO("3","第三方支付"),
			new NameItemVO("4","赠送"),
			new NameItemVO("5","其他")
			

	};

	/**
	 * Print width choices, where each id is the same digits as its label.
	 */
	public static final NameItemVO[] WIDTH_ENUM = {
			new NameItemVO("32", "32"),
			new NameItemVO("33", "33"),
			new NameItemVO("38", "38"),
			new NameItemVO("40", "40"),
			new NameItemVO("42", "42"),
			new NameItemVO("48", "48"),
			new NameItemVO("64", "64")

	};

	/**
	 * Ids 1 to 3 match MODE_MEMBERPRICE, MODE_DISCOUNTPLAN and MODE_RATIO in Card and KindCard.
	 */
	public static final NameItemVO[] NOTIFICATION_ENUM = {
			new NameItemVO("1","按会员价"),
			new NameItemVO("2" ,"按打折方案"),
			new NameItemVO("3","按固定折扣"),
			

	};
	/**
	 * Ids continue from 4 to 7, so they never clash with the ids in NOTIFICATION_ENUM.
	 */
	public static final NameItemVO[] NOTIFICATION_MARKET = {
			new NameItemVO("4","无优惠"),
			new NameItemVO("5","会员价一"),
			new NameItemVO("6","会员价二"),
			new NameItemVO("7","会员价三"),
			

	};

	public static final NameItemVO[] TEXTCOLOR_ENUM = {
		new NameItemVO("1","白色"),
		new NameItemVO("2","黑色"),
	};



	public static final int PERFERENCE_EATERY_TYPE1 = 2;
	public static final int PERFERENCE_EATERY_TYPE2 = 3;
	public static final int PERFERENCE_MARKET = 7;
	public static final int RESULT_EXIT = 1;

}
