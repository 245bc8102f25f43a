// Stand-in for the maker's entity base class (com.elnolin.bo.Base, outside this project):
// only the members this app uses.
package com.elnolin.bo;

import java.io.Serializable;

/**
 * Root of the entity beans: id, entityId (the tenant) and the Short flag values.
 */
public abstract class Base implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final Short TRUE = 1;
	public static final Short FALSE = 0;

	private String id;
	private String entityId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	/**
	 * A copy of this entity of the same class.
	 */
	public abstract Object cloneBind();

	protected void doClone(Base target) {
		target.id = id;
		target.entityId = entityId;
	}
}
