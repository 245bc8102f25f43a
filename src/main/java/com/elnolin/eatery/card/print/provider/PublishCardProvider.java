/*
 * Prepares a card-issue result for a print template in the same way as the charge receipt. After a
 * null assertion, a blank card code, card kind name or operator becomes "--". `write` puts the
 * result under "publishInfo" and the current time under "printTime".
 */
package com.elnolin.eatery.card.print.provider;

import com.elnolin.eatery.card.utils.Assert;
import com.elnolin.eatery.card.utils.DateUtils;
import com.elnolin.eatery.card.vo.CardSaveResult;
import com.elnolin.embed.print.template.PrintBuilder;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PublishCardProvider {
    private CardSaveResult publishResult;

    public PublishCardProvider(CardSaveResult result) {
        Assert.isNotNull(result, "发卡凭证数据不能为空!");
        publishResult = result;
        buildData(publishResult);
    }

    /**
     * Edits the passed object itself rather than a copy. Null, empty and whitespace-only strings
     * are all replaced.
     */
    private void buildData(CardSaveResult result) {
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
        String dateTime = DateUtils.DATETIME_FORMAT2.format(new Date());
        printBuilder.put("publishInfo", publishResult);
        printBuilder.put("printTime", dateTime);
    }
}
