/*
 * Prepares a charge result for a print template. The constructor asserts the result is not null
 * and fills blank fields on that same object. `write` then puts the result under "chargeInfo" and
 * the current time under "printTime".
 */
package com.elnolin.eatery.card.print.provider;

import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.vo.ChargeResult;
import com.elnolin.embed.print.template.PrintBuilder;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

/**
 * 充值凭证打印
 */
public class ChargeBillProvider {
    private ChargeResult chargeResult;

    public ChargeBillProvider(ChargeResult result) {
        super();
        Assert.isNotNull(result, "充值凭证数据不能为空!");
        chargeResult = result;
        buildData(chargeResult);
    }

    /**
     * Changes the caller's object in place, so the caller also sees any "--". Null, empty and
     * whitespace-only values all count as blank.
     */
    private void buildData(ChargeResult result) {
        if (StringUtils.isBlank(result.getCardCode())) {
            result.setCardCode("--");
        }
        if (StringUtils.isBlank(result.getKindCardName())) {
            result.setKindCardName("--");
        }
        if (StringUtils.isBlank(result.getOperator())) {
            result.setOperator("--");
        }
    }

    public void write(PrintBuilder printBuilder) {
        // The time is read on each `write` call, not at construction, so two calls can print
        // different times.
        String dateTime = DateUtils.DATETIME_FORMAT2.format(new Date());
        printBuilder.put("chargeInfo", chargeResult);
        printBuilder.put("printTime", dateTime);
    }
}
