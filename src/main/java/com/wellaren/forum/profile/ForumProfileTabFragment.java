/*
 * Hosts a user's forum profile in three swipeable tabs: the profile page, a post list in StartedBy
 * mode and one in RepliedBy mode. onViewCreated reads the module id, user name and user id from
 * the arguments, styles the tab strip from the configured action bar colour, and binds it to a
 * ViewPager whose ProfilePagerAdapter creates the page fragments. Every page receives the same
 * three values, so a null user name and id reach ForumProfileFragment as keys that are present but
 * null, which it treats as the signed-in user's own profile.
 */
package com.wellaren.forum.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.astuetz.PagerSlidingTabStrip;
import com.on.the.spot.trans.R;

public final class ForumProfileTabFragment extends BaseFragment {
	protected ApplicationContext	appContext;
	private long					moduleId;
	private ForumAccount			module;
	private String					userName;
	private String					userId;

	private PagerSlidingTabStrip	tabStrip;
	private ViewPager				pager;
	private ProfilePagerAdapter		pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.forum_profile_tab, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Get arguments
		try {
			// If the arguments are missing, the failure is logged and every page gets moduleId 0
			// with both user fields null.
			Bundle args = getArguments();
			moduleId = args.getLong("ARG_MODULE_ID");
			userName = args.getString("ARG_USER_NAME");
			userId = args.getString("ARG_USER_ID");
			module = appContext.sessionStore.getAccount(moduleId);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		// Background and text colour both come from ActionBarBgColor, the text using its contrast
		// colour; a colour string Color.parseColor can't read throws here, outside the try above.
		tabStrip.setBackgroundColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor));
		tabStrip.setIndicatorColor(0xff96aa39);
		tabStrip.setIndicatorHeight(8);
		tabStrip.setTextColor(ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)));
		// Zero underline and divider colours and heights leave only the indicator marking the
		// selected tab.
		tabStrip.setUnderlineColor(0);
		tabStrip.setUnderlineHeight(0);
		tabStrip.setDividerColor(0);
		tabStrip.setDividerPadding(0);
		tabStrip.setAllCaps(true);

		pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(0);
		// The child fragment manager scopes the pages to this fragment.
		pagerAdapter = new ProfilePagerAdapter(getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		// 4 dp converted to pixels for the current density, for example 8 px at density 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Bound after the adapter is set, since the strip reads its titles and count from the
		// pager's adapter.
		tabStrip.setViewPager(pager);

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public final class ProfilePagerAdapter extends FragmentPagerAdapter {
		/**
		 * Built when the adapter is created, so the fragment must already be attached for
		 * getString; its length fixes the page count at three, and getPageTitle expects positions
		 * 0 to 2.
		 */
		private final String[]	titles	= { getString(R.string.profile), getString(R.string.started_by), getString(R.string.replies) };

		public ProfilePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;

			// Positions 1 and 2 differ only in the display mode; any other position, in practice
			// 0, gets the profile page.
			if (position == 1) {
				fragment = new ForumPostListFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", DisplayModes.Mode.StartedBy);
				fragment.setArguments(args);
				fragment.setRetainInstance(true);
			} else if (position == 2) {
				fragment = new ForumPostListFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				args.putSerializable("ARG_DISPLAY_MODE", DisplayModes.Mode.RepliedBy);
				fragment.setArguments(args);
				fragment.setRetainInstance(true);
			} else {
				fragment = new ForumProfileFragment();
				Bundle args = new Bundle();
				args.putLong("ARG_MODULE_ID", moduleId);
				args.putString("ARG_USER_NAME", userName);
				args.putString("ARG_USER_ID", userId);
				fragment.setArguments(args);
				fragment.setRetainInstance(true);
			}

			return fragment;
		}
	}
}
