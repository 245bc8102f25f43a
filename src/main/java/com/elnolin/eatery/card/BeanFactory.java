/*
 * Single-method lookup returning an instance typed by the requested class.
 */
package com.elnolin.eatery.card;

public interface BeanFactory {

    <T> T getBean(Class<T> clazz);
}
