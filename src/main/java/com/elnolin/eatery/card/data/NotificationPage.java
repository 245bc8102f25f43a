/*
 * A Page whose records are Notification items, given as a concrete, non-generic type.
 */
package com.elnolin.eatery.card.data;

import com.elnolin.eatery.reserve.bo.Notification;

public class NotificationPage extends Page<Notification> {
}
