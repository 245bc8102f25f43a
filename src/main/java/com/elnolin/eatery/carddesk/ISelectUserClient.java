/*
 * Callback for user records: removes one by id, or finishes the selection with an id.
 */
package com.elnolin.eatery.carddesk;

public interface ISelectUserClient {

    void removeUserRecord(String id);

    void finishSelect(String id);
}
