/*
 * A marker interface that holds only a source-retained ProgressType annotation.
 */
package com.valvato.library.view.interfaces;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视图状态
 */

public interface IErrorView {

	@Retention(RetentionPolicy.SOURCE)
	@interface ProgressType {

	}

}
