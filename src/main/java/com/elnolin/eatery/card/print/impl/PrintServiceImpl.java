/*
 * Each print method creates a fresh PrintBuilder from a fixed template, the line width and the
 * current charset, has a provider or this class fill the ${...} values, and returns the built
 * bytes. The charset field is the only state. It stays GBK until reload copies a non-blank charset
 * from Platform, so reload has to run after login for the chosen charset to take effect.
 */
package com.elnolin.eatery.card.print.impl;

import android.app.Application;

import com.elnolin.eatery.card.Platform;
import com.elnolin.eatery.card.print.IPrintService;
import com.elnolin.eatery.card.print.provider.ChargeBillProvider;
import com.elnolin.eatery.card.print.provider.PublishCardProvider;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.vo.CardSaveResult;
import com.elnolin.eatery.card.vo.ChargeResult;
import com.elnolin.embed.print.template.PrintBuilder;

import org.apache.commons.lang3.StringUtils;

import java.util.Date;

/**
 * Fills the receipt templates below through the print providers and renders them in the
 * printer charset taken from the platform (GBK until login sets one).
 */
public class PrintServiceImpl implements IPrintService {
	private static final String DEFAULT_CHARSET = "GBK";

	// 充值凭证
	private static final String CHARGE_BILL_TEMPLATE = "^充值凭证\n"
			+ "---\n"
			+ "卡号|${chargeInfo.cardCode}\n"
			+ "卡类型|${chargeInfo.kindCardName}\n"
			+ "充值金额|${chargeInfo.chargeFee}\n"
			+ "赠送金额|${chargeInfo.giftFee}\n"
			+ "卡内余额|${chargeInfo.balance}\n"
			+ "卡内积分|${chargeInfo.degree}\n"
			+ "操作员|${chargeInfo.operator}\n"
			+ "---\n"
			+ "打印时间|${printTime}";

	// 发卡凭证
	private static final String PUBLISH_CARD_TEMPLATE = "^发卡凭证\n"
			+ "---\n"
			+ "卡号|${publishInfo.cardCode}\n"
			+ "卡类型|${publishInfo.kindCardName}\n"
			+ "操作员|${publishInfo.operator}\n"
			+ "---\n"
			+ "打印时间|${printTime}";

	// 打印测试: the ruler shows whether a full line fits the paper.
	private static final String TEST_TEMPLATE = "^打印测试\n"
			+ "---\n"
			+ "每行字符数|${printWidth}\n"
			+ "${ruler}\n"
			+ "---\n"
			+ "打印时间|${printTime}";

	private Platform platform;
	private String charset = DEFAULT_CHARSET;

	// application is taken for the factory's signature; the templates are in this class.
	public PrintServiceImpl(Platform platform, Application application) {
		this.platform = platform;
	}

	@Override
	public void reload() {
		// A null or blank platform charset falls back to GBK, so calling reload before login
		// leaves the default in place.
		charset = StringUtils.isBlank(platform.getCharset()) ? DEFAULT_CHARSET : platform.getCharset();
	}

	@Override
	public byte[] printChargeBill(ChargeResult result, int charNum) {
		PrintBuilder printBuilder = new PrintBuilder(CHARGE_BILL_TEMPLATE, charNum, charset);
		// The provider fills the builder from result before build renders it; a new builder on
		// every call keeps values from carrying over between receipts.
		new ChargeBillProvider(result).write(printBuilder);
		return printBuilder.build();
	}

	@Override
	public byte[] printPublishCard(CardSaveResult result, int charNum) {
		PrintBuilder printBuilder = new PrintBuilder(PUBLISH_CARD_TEMPLATE, charNum, charset);
		new PublishCardProvider(result).write(printBuilder);
		return printBuilder.build();
	}

	@Override
	public byte[] printTest(int charNum) {
		PrintBuilder printBuilder = new PrintBuilder(TEST_TEMPLATE, charNum, charset);
		StringBuilder ruler = new StringBuilder();
		// Ruler digit i is i mod 10, so charNum 12 gives 123456789012 and the last digit marks the
		// final column; a charNum of 0 or less gives an empty ruler.
		for (int i = 1; i <= charNum; i++) {
			ruler.append(i % 10);
		}
		printBuilder.put("printWidth", charNum);
		printBuilder.put("ruler", ruler.toString());
		printBuilder.put("printTime", DateUtils.DATETIME_FORMAT2.format(new Date()));
		return printBuilder.build();
	}
}
