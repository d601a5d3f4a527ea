package com.lc.ibps.base.framework.persistence.entity;

import java.io.Serializable;

/**
 * A persistent entity.
 *
 * @param <PK> primary key type
 */
public interface PO<PK extends Serializable> extends Serializable {

	PK getId();
}
