// Stand-in for the payment host (the third-party billing service and its client) that takes the
// order text of an SMS-credit purchase and answers whether the order was paid. No payment is made:
// every order is unpaid unless a test marked it paid with setPaid.
package carddesk.stub.pay;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers paid or unpaid for an order text made by IRechargeService.getOrderInfo, which carries
 * the order id as out_trade_no="...".
 */
public final class BillingHost {

	private static final Pattern ORDER_ID = Pattern.compile("out_trade_no=\"([^\"]*)\"");

	private static final Set<String> paidOrders = Collections.synchronizedSet(new HashSet<String>());

	private BillingHost() {
	}

	/**
	 * Sends the order to the payment host and returns true when it was paid.
	 */
	public static boolean pay(String orderInfo) {
		Matcher matcher = ORDER_ID.matcher(String.valueOf(orderInfo));
		return matcher.find() && paidOrders.contains(matcher.group(1));
	}

	/**
	 * For tests only: makes the host answer paid (or unpaid again) for this order id.
	 */
	public static void setPaid(String orderId, boolean paid) {
		if (paid) {
			paidOrders.add(orderId);
		} else {
			paidOrders.remove(orderId);
		}
	}
}
