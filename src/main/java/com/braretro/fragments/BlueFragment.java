/*
 * Shows a fixed layout and holds no state; each call to onCreateView inflates it again.
 */
package com.braretro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braretro.R;

public class BlueFragment extends Fragment {
	public BlueFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves the view unattached, because the fragment framework adds the
		// returned view to container itself.
		return inflater.inflate(R.layout.fragment_blue, container, false);
	}
}
