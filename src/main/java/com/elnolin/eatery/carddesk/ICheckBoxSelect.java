/*
 * Callback receiving the UserManItem chosen when a selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.carddesk.item.UserManItem;

public interface ICheckBoxSelect {
    void finishSelect(UserManItem userManItem);
}
