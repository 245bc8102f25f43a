/*
 * Returns a new random UUID from UUID.randomUUID on each call.
 */
package com.elnolin.eatery.carddesk.util;

import java.util.UUID;

/**
 * Random ids for uploaded file names.
 */
public class UUIDGenerator {

	public static UUID randomUUID() {
		return UUID.randomUUID();
	}
}
