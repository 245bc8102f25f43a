/*
 * Callback receiving the DiscountPlan chosen when plan selection finishes.
 */
package com.elnolin.eatery.carddesk;

import com.elnolin.eatery.system.bo.DiscountPlan;

public interface IDiscountPlanSelect {
    void finishPlanSelect(DiscountPlan plan);
}
