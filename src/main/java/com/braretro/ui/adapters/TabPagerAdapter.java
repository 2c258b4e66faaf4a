/*
 * Supplies a tab pager with a single page, a ClientInfoFragment that receives the client JSON
 * given to the constructor. The page count and the page title both come from the one-entry TITLES
 * array.
 */
package com.braretro.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.braretro.fragments.ClientInfoFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

	protected static final String[] TITLES = new String[] {"מידע"};
	private String jsonString = "";

	public TabPagerAdapter(FragmentManager fm , String jsonString) {
		super(fm);

		this.jsonString = jsonString;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Every position gets a new fragment carrying the JSON under "client".
		ClientInfoFragment f = new ClientInfoFragment();
		Bundle b = new Bundle();

		b.putString("client", jsonString);

		f.setArguments(b);

		return f;
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		// position runs only from 0 to getCount()-1, so it stays inside TITLES.
		return TITLES[position];
	}
}
