/*
 * Callback receiving the security User chosen when selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.security.bo.User;

public interface ISelectUser {
    void finishSelect(User user);
}
