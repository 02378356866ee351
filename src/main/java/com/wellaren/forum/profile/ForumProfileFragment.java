/*
 * Shows one forum user's profile as a single list card, built from a ServiceResult<UserProfile>
 * that LoadProfileTask fetches through appContext.sessionStore. onActivityCreated reads the module
 * id and the optional user name and id from the arguments, hides the card and the empty view, then
 * starts the task; the refresh menu item and onActivityResult start it again. onPostExecute turns
 * the profile's non-null fields into ProfileItem rows, wraps them in a ProfileStatsCard, and shows
 * either that card or the empty view before fading out the progress bar. The card and its header
 * read the fragment's profile field and theme setting, so profile must be set before the card is
 * built.
 */
package com.wellaren.forum.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.SessionStore.ServiceResult;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.UserProfile;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.on.the.spot.trans.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Its SearchView callbacks open ForumSearchActivity for the same module when a query is submitted,
 * and leave close and text changes to the SearchView's default handling.
 */
public final class ForumProfileFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	protected ApplicationContext	appContext;
	protected long					moduleId;
	/**
	 * Account looked up by moduleId; loadProfile reads its config, user and sign-in state.
	 */
	private ForumAccount			module;
	/**
	 * Both user fields stay null unless the arguments carry them, and when both are null
	 * loadProfile loads the signed-in user's own profile.
	 */
	private String					userName;
	private String					userId;
	/**
	 * Last successful profile; ProfileStatsCard and its header read it to build the title and the
	 * avatar.
	 */
	private UserProfile				profile;

	/**
	 * Most recent load; the refresh item checks its status so that a menu refresh starts only
	 * after the latest load has finished.
	 */
	private LoadProfileTask			loadTask;
	private CardViewNative			statsCard;
	private TextView				emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment's onCreateOptionsMenu is not called, so the refresh item would
		// never appear.
		this.setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Only the exact value "DARK" picks the dark layout; any other value, including a
		// different letter case, falls back to the light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_profile_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_profile_light, null);
		}
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// getLong yields 0 when the key is absent, and getArguments must not be null here or this
		// call throws.
		this.moduleId = args.getLong("ARG_MODULE_ID");
		if (args.containsKey("ARG_USER_NAME")) {
			this.userName = args.getString("ARG_USER_NAME");
		}
		if (args.containsKey("ARG_USER_ID")) {
			this.userId = args.getString("ARG_USER_ID");
		}
		module = appContext.sessionStore.getAccount(moduleId);

		// views
		statsCard = (CardViewNative) getActivity().findViewById(R.id.card_profile_stats);
		// The views are found through the activity, so these ids must be in the activity's
		// hierarchy; both stay hidden until onPostExecute decides which one to show.
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);

		// execute load
		loadTask = new LoadProfileTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_profile_option_menu, menu);

		try {
			// Set icon based on action bar color
			MenuItem mnu_refresh = menu.findItem(R.id.menu_refresh);
			// A colour string that Color.parseColor can't read throws; the catch logs it and the
			// item keeps the icon from the menu resource.
			int actionBgColor = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
			if (ColorUtils.getContrastColor(actionBgColor) == Color.WHITE) {
				mnu_refresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				mnu_refresh.setIcon(R.drawable.ic_refresh_black_24dp);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				// Repeated taps while a load is running do nothing; a new load starts only when
				// none exists or the last one has finished.
				if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
					loadTask = new LoadProfileTask();
					loadTask.execute();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request code reloads, whatever resultCode is, and unlike the menu
		// path it does not wait for a running load.
		if (requestCode == 111) {
			loadTask = new LoadProfileTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		// Returning false keeps the SearchView's default close handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Start search activity
		Intent i = new Intent(appContext, ForumSearchActivity.class);
		i.putExtra("ARG_MODULE_ID", moduleId);
		i.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(i);
		// Returning true marks the query as handled, so the SearchView takes no default action of
		// its own.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	private final class LoadProfileTask extends AsyncTaskBase {
		@Override
		protected void onPreExecute() {
			// Show progressbar
			try {
				// getView() is null once the view is gone; the resulting exception is logged and
				// the load goes on without showing the bar.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected Object doInBackground() {
			// The returned value is the Object that onPostExecute casts back to
			// ServiceResult<UserProfile>.
			return loadProfile();
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<UserProfile> profileResult = (ServiceResult<UserProfile>) result;

			// Check if Fragment still added
			if (!isAdded()) {
				// Stops here once detached, because getString and getActivity below need an
				// attached fragment.
				return;
			}

			// check result
			if (profileResult == null || !profileResult.success || profileResult.data == null) {
				// A null result, a failed call and missing data all show the empty view; the
				// server message is toasted only when it is non-empty.
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				if (profileResult != null && profileResult.message != null && profileResult.message.length() > 0) {
					String msg = profileResult.message;
					Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				}
			} else {
				// Stored before the card is built because the card's header reads it.
				profile = profileResult.data;
				
				// build items
				List<ProfileItem> items = new ArrayList<ProfileItem>();
				ProfileItem item;
				// Rows follow a fixed order (online, last activity, registration date, post,
				// following and follower counts, then custom fields) and a null field adds no row.
				// For example, a profile with only postCount 42 yields the single row post count:
				// 42.
				if (profile.online != null) {
					item = new ProfileItem();
					item.label = getString(R.string.online);
					item.value = profile.online ? getString(R.string.yes) : getString(R.string.no);
					items.add(item);
				}
				if (profile.lastActivity != null) {
					item = new ProfileItem();
					item.label = getString(R.string.last_activity);
					// Dates are formatted in the device's default time zone.
					item.value = DateUtils.formatDate(appContext, profile.lastActivity, TimeZone.getDefault());
					items.add(item);
				}
				if (profile.registerDate != null) {
					item = new ProfileItem();
					item.label = getString(R.string.register_on);
					item.value = DateUtils.formatDate(appContext, profile.registerDate, TimeZone.getDefault());
					items.add(item);
				}
				if (profile.postCount != null) {
					item = new ProfileItem();
					item.label = getString(R.string.post_count);
					item.value = profile.postCount.toString();
					items.add(item);
				}
				if (profile.followingCount != null) {
					item = new ProfileItem();
					item.label = getString(R.string.following_count);
					item.value = profile.followingCount.toString();
					items.add(item);
				}
				if (profile.followerCount != null) {
					item = new ProfileItem();
					item.label = getString(R.string.follower_count);
					item.value = profile.followerCount.toString();
					items.add(item);
				}
				if (profile.customFields != null) {
					for (ProfileItem customItem : profile.customFields) {
						// A custom field with an empty label or an empty value is dropped, so a
						// label with a blank value adds no row.
						if (!TextUtils.isEmpty(customItem.label) && !TextUtils.isEmpty(customItem.value)) {
							item = new ProfileItem();
							item.label = customItem.label;
							item.value = customItem.value;
							items.add(item);
						}
					}
				}

				// When no rows were built, for example with every profile field null, the empty
				// view replaces the card instead of showing an empty list.
				if (items.size() > 0) {
					ProfileStatsCard card = new ProfileStatsCard(appContext);
					card.items = items;
					card.w();
					// The first load sets the card; on a later refresh a card is already attached,
					// so the new one goes through the other branch.
					if (statsCard.getCard() == null) {
						statsCard.setCard(card);
					} else {
						statsCard.a(card);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}

			// Hide progressbar
			try {
				// Skipped when the view is gone; the listener hides the bar when the fade ends,
				// since the animation alone does not change its visibility.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new ProgressAnimationListener(progress));
					progress.startAnimation(anim);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

		}

		@Override
		protected void onCancelled() {
		}

		private ServiceResult<UserProfile> loadProfile() {
			ServiceResult<UserProfile> result = null;
			try {
				// Loads the module configuration first when it is missing.
				if (module.config == null) {
					appContext.sessionStore.loadConfig(moduleId);
				}

				// Without a user name or id, the signed-in user's own profile is loaded
				if (userName == null && userId == null) {
					// The user is loaded only while the account has none; if no session exists yet
					// it is restored from the token and secret stored for this module before
					// loadUser.
					if (module.user == null) {
						if (!appContext.sessionStore.hasSession()) {
							String sessionKey = appContext.forumPreferences.getToken(module);
							String sessionSecret = appContext.forumPreferences.getTokenSecret(module);
							appContext.sessionStore.setSession(sessionKey, sessionSecret);
						}

						appContext.sessionStore.loadUser(moduleId);
					}
					// If the account is still not signed in, result stays null and onPostExecute
					// shows the empty view.
					if (module.isSignedIn()) {
						result = appContext.sessionStore.getUserProfile(moduleId, module.user.userName, module.user.userId);
					}
				} else {
					// With a name or an id given, the other may still be null; both are passed as
					// they are.
					result = appContext.sessionStore.getUserProfile(moduleId, userName, userId);
				}
			} catch (Exception e) {
				// Any failure is logged and yields a null result, which onPostExecute treats like
				// a failed call.
				ErrorLogger.log(e);
			}

			return result;
		}

	}

	/**
	 * Hides the progress bar once its fade-out ends; start and repeat need no action.
	 */
	final class ProgressAnimationListener implements Animation.AnimationListener {
		private ProgressBar	progressBar;

		public ProgressAnimationListener(ProgressBar p) {
			progressBar = p;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * c() iterates items, so items must be assigned before the card builds its rows; onPostExecute
	 * assigns it right after construction.
	 */
	public final class ProfileStatsCard extends a_2 {
		List<ProfileItem>			items;
		private List<c_2>	rows;

		public ProfileStatsCard(Context context) {
			super(context);
		}

		@Override
		protected i a() {
			// The header title falls back to the generic info string, and the avatar URL to null,
			// when the profile or the field is missing or empty.
			ProfileStatsHeader header = new ProfileStatsHeader(v);
			if (profile == null || TextUtils.isEmpty(profile.displayName)) {
				header.A = getString(R.string.info);
			} else {
				header.A = profile.displayName;
			}
			if (profile == null || TextUtils.isEmpty(profile.avatarUrl)) {
				header.avatarUrl = null;
			} else {
				header.avatarUrl = profile.avatarUrl;
			}
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<c_2> c() {
			// Each call rebuilds rows from scratch, one StatsRow per item, all with the same list
			// icon.
			rows = new ArrayList<c_2>();
			for (ProfileItem item : items) {
				StatsRow r = new StatsRow(this);
				r.label = item.label;
				r.value = item.value;
				r.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(r);
			}
			return rows;
		}

		@Override
		public View a(c_2 row, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView img = (ImageView) view.findViewById(R.id.icon);
			StatsRow r = (StatsRow) row;
			label.setText(r.label);
			// Values longer than 20 characters are cut to their first 19 plus "...": a
			// 25-character value shows 22 characters, while one of exactly 20 shows whole.
			if (r.value.length() > 20) {
				value.setText(r.value.substring(0, 19) + "...");
			} else {
				value.setText(r.value);
			}
			img.setImageResource(r.iconRes);
			// Every row icon gets the same fixed tint, with alpha 200 of 255.
			img.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			// The row layout follows the same "DARK" check as onCreateView.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_profile_cardwithlist_item_dark;
			}
			return R.layout.forum_profile_cardwithlist_item_light;
		}

		/**
		 * Header built on a fixed layout; a(View) fills its avatar and title views, each only when
		 * the view contains it.
		 */
		public final class ProfileStatsHeader extends i {
			public String	avatarUrl;

			public ProfileStatsHeader(Context context) {
				super(context, R.layout.forum_profile_cardwithlist_header_info);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					// Avatar
					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						try {
							// With no URL, a bundled default avatar matching the theme is shown;
							// setOldController lets Fresco reuse the view's existing controller
							// rather than replace it.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									avatar.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
								} else {
									avatar.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
								}
							} else {
								avatar.setController(Fresco.newDraweeControllerBuilder().setUri(Uri.parse(avatarUrl)).setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
							}
						} catch (Exception e) {
							// A failure while building the controller is logged and leaves the
							// avatar's current controller in place.
							ErrorLogger.log(e);
						}
					}

					// Title
					TextView title = (TextView) view.findViewById(R.id.card_header_title);
					if (title != null) {
						// The text shown here is the display name or the info fallback chosen in
						// ProfileStatsCard.
						title.setText(A);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}

		}

		/**
		 * The click toast uses the application context, so it does not depend on the fragment
		 * still being attached.
		 */
		public final class StatsRow extends a_3 {
			public String	label;
			public String	value;
			public int		iconRes;

			public StatsRow(b_2 card) {
				super(card);
				a(new d_2() {
					@Override
					public void a(c_2 r) {
						// Show the full value, since the row may truncate it
						StatsRow rw = (StatsRow) r;
						Toast.makeText(appContext, rw.value, Toast.LENGTH_LONG).show();
					}
				});
			}

		}

	}
}
