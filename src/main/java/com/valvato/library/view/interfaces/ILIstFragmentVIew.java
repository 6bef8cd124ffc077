/*
 * A list-view contract typed by adapter, entity and response that holds only a source-retained
 * Orientation annotation.
 */
package com.valvato.library.view.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ILIstFragmentVIew<ADAPTER, ENTITY, RESPONSE> {

	/**
	 * 列表样式
	 */
	@Retention(RetentionPolicy.SOURCE)
	@interface Orientation {

	}

}
