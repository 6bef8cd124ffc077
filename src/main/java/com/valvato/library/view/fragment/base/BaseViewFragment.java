/*
 * Adds the IErrorView contract to BaseFragment and declares no members of its own.
 */
package com.valvato.library.view.fragment.base;

import com.valvato.library.view.interfaces.IErrorView;

public abstract class BaseViewFragment extends BaseFragment implements IErrorView {

}
