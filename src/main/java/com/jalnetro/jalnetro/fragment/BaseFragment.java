/*
 * Base for screens hosted by MainActivity that syncs the shared screen chrome with each subclass.
 * Once the activity is created, it sets the title, the drawer header text, the drawer lock state
 * and the selected drawer item. On every resume, it shows or hides the order-now button.
 * Subclasses steer this by overriding getSelectedItem, getTitle, isDrawerEnabled and
 * isOrderNowFabVisible, whose defaults select nothing, lock the drawer and hide the button.
 */
package com.jalnetro.jalnetro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.activity.MainActivity;
import com.jalnetro.jalnetro.other.IWaiterApplication;
import com.jalnetro.jalnetro.other.Util;
import com.mikepenz.materialdrawer.Drawer;

import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {

	/**
	 * Sentinel for "select no drawer item"; getSelectedItem returns it unless overridden.
	 */
	private static final long NO_POSITION = -1;

	/**
	 * Left null here; if a subclass assigns it, its subscriptions are cleared in onDestroyView.
	 */
	public CompositeSubscription subscriptions;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than earlier because it needs the host activity's drawer and title bar.
		setTitleAndSetDrawerEnabled();
	}

	@Override
	public void onResume() {
		super.onResume();
		showOrderNowFab();
	}

	private void setTitleAndSetDrawerEnabled() {
		getMainActivity().setTitle(getTitle());
		setupDrawerTitle();
		setDrawerState();
		setDrawerItemSelected();
	}

	private void setDrawerState() {
		// A disabled screen gets LOCK_MODE_LOCKED_CLOSED, so swiping cannot open the drawer; an
		// enabled one returns to the undefined mode the layout defines.
		getMainActivity().getDrawer().getDrawerLayout().setDrawerLockMode(isDrawerEnabled() ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		getMainActivity().getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(isDrawerEnabled());
		getMainActivity().getDrawer().getActionBarDrawerToggle().setHomeAsUpIndicator(R.drawable.navigation_dissabeled);
		// With the drawer disabled, the listener returns true, reporting the navigation click as
		// handled; with it enabled, the listener is null, leaving the toggle's own behaviour.
		getMainActivity().getDrawer().setOnDrawerNavigationListener(getListener());
	}


	private void setupDrawerTitle() {

		TextView titleTv = (TextView) getMainActivity().getDrawer().getHeader().findViewById(R.id.app_name_title);
		// Falls back to the app name when no restaurant is loaded.
		if (restaurantTitle() != null) {
			titleTv.setText(restaurantTitle());
		} else {
			titleTv.setText(getText(R.string.app_name));
		}

	}

	private void setDrawerItemSelected() {
		// The -1 sentinel skips selection entirely. Otherwise the item is set only when not
		// already selected, passing false so the selection is not fired as an item click.
		if (getSelectedItem() != NO_POSITION) {
			if (!getMainActivity().getDrawer().getDrawerItem(getSelectedItem()).isSelected()) {
				getMainActivity().getDrawer().setSelection(getSelectedItem(), false);
			}
		}
	}

	@Nullable
	private Drawer.OnDrawerNavigationListener getListener() {
		return isDrawerEnabled()
				? null :
				new Drawer.OnDrawerNavigationListener() {
					@Override
					public boolean onNavigationClickListener(View clickedView) {
						return true;
					}
				};
	}

	private void showOrderNowFab() {
		if (isOrderNowFabVisible()) {
			getMainActivity().getOrderNow().show();
		} else {
			getMainActivity().getOrderNow().hide();
		}
	}

	protected long getSelectedItem() {
		return NO_POSITION;
	}

	protected String getTitle() {
		return restaurantTitle() != null ? restaurantTitle() : getString(R.string.app_name);
	}

	@Nullable
	private String restaurantTitle() {
		return getApplication().getRestaurantBean() != null ? getApplication().getRestaurantBean().getName() : null;
	}

	/**
	 * Defined if the specific drawer is enabled or not
	 */
	protected boolean isDrawerEnabled() {
		return false;
	}

	/**
	 * Defined if the specific order now fab will show or hide
	 */
	protected boolean isOrderNowFabVisible() {
		return false;
	}


	protected MainActivity getMainActivity() {
		// Throws ClassCastException if the host is any other activity.
		return (MainActivity) getActivity();
	}

	protected IWaiterApplication getApplication(){
		return IWaiterApplication.getInstance();
	}

	private void clearSubscriptions(){
		if (subscriptions != null) {
			subscriptions.clear();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearSubscriptions();
	}

	public void closeKeyboard() {
		// isAdded guards getActivity, which returns null once the fragment is detached.
		if(isAdded()){
			View view = getActivity().getCurrentFocus();
			Util.hideKeyboard(getActivity(), view);
		}
	}

	/**
	 * For track application in crashlytic log
	 */
	protected void sendCrashliticLog(String msg){
		Crashlytics.log(msg);
	}

}
