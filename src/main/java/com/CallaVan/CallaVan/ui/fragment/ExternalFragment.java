/*
 * Supplies the pay_external layout as this fragment's view, inflated without attaching it to the
 * container, since the fragment manager adds it.
 */
package com.CallaVan.CallaVan.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.CallaVan.CallaVan.R;

/**
 * 在线支付主界面
 */
public class ExternalFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pay_external, container, false);
	}
}
