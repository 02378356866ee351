/*
 * Builds a forum account screen from two list cards: one of account actions (sign in or up,
 * messages, conversations, profile, settings, sign out) and one of forum links (people,
 * statistics). onActivityCreated hides both cards and starts LoadAccountTask. In the background
 * that task fills in whatever forum config or user is still missing for the module id. Back on the
 * UI thread it rebuilds both cards, redraws the options menu and fades out the progress bar. The
 * refresh item and onActivityResult run the same task again, and a submitted search query opens a
 * search screen for the same module.
 */
package com.wellaren.forum.profile;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.SessionStore;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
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

/**
 * Both cards and the tasks read the fragment's account and moduleId directly, so those must be set
 * before any card is built or task started.
 */
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Holds configManager, sessionStore and forumPreferences, which the theme checks, the loads
	 * and sign out all go through.
	 */
	protected ApplicationContext appContext;
	/**
	 * The last load started, or null before onActivityCreated; refresh checks its status so two
	 * loads never run at once.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed as the same extra to every screen this
	 * fragment opens.
	 */
	protected long moduleId;
	/**
	 * Looked up once; every later card build reads its signed-in state and config from this same
	 * reference.
	 */
	private ForumAccount account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	private SearchView searchView;
	/**
	 * Stays null until the options menu is built; onQueryTextSubmit collapses it.
	 */
	protected MenuItem searchItem = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Notify the system to allow an options menu for this fragment
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// getActivity() is only non-null once the fragment is attached, which holds by onCreate.
		this.appContext = (ApplicationContext) getActivity()
				.getApplicationContext();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the exact string "DARK" selects the dark layout; any other value, including "dark",
		// falls through to the light one.
		if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so a fragment created without this
		// argument uses module 0.
		this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		this.account = this.appContext.sessionStore.getAccount(this.moduleId);

		// The cards are looked up in the activity's view tree, so the layout inflated above must
		// already be attached to it.
		accountCard = (CardViewNative) this
				.getActivity().findViewById(R.id.card_account);
		// Both cards stay hidden until the first load finishes, so the user never sees a card
		// built without data.
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) this
				.getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);
		// Started after both cards are found because onPostExecute dereferences accountCard and
		// forumCard.
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		// Any failure while setting up the menu is only logged, leaving the inflated menu as it
		// is.
		try {
			// find refresh item
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

			// Search
			searchItem = menu.findItem(R.id.menu_search);
			// On the first call the config and user may not be loaded yet; onPostExecute
			// invalidates the menu, so this test runs again after each load.
			if ((this.account.isGuestSearchEnabled() || this.account.isSignedIn())
					&& this.getActivity() instanceof MainActivity) {
				searchItem.setVisible(true);

				// The menu resource must declare the support SearchView as this item's action
				// view, or the cast fails and the outer catch logs it.
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(this.getString(R.string.search_hint));
					// getSystemService may return null, in which case the view keeps no searchable
					// info but still reports queries to this fragment.
					SearchManager searchManager = (SearchManager) this.appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager
								.getSearchableInfo(this.getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// set menu icons based on action bar color
				if (ColorUtils.getContrastColor(Color
						.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// only reload when no load is running
			if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// Returning the superclass result lets other handlers still see the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with request code 111 reloads, whatever resultCode is.
		if (requestCode == 111) {
			// reload
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// The query and module id go to the search screen; the fragment does no searching itself.
		Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// Collapsing here means the search field is closed when the user comes back from the
		// results.
		searchItem.collapseActionView();
		// True marks the submission as handled, so SearchView does not also fire its own search
		// intent.
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False leaves suggestion handling to SearchView.
		return false;
	}

	/**
	 * A view animation does not change the view's visibility, so without this listener the faded
	 * bar would reappear once the fade ends.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {

		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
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

	private final class LoadAccountTask extends AsyncTaskBase {

		@Override
		protected void onPreExecute() {
			try {
				// Before the view exists getView() is null; the resulting exception is logged and
				// the load still runs.
				ProgressBar progressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected Object doInBackground() {
			// The Boolean from loadAccount reaches onPostExecute, which builds the cards either
			// way.
			return loadAccount();
		}

		@Override
		protected void onCancelled() {
		}

		/**
		 * Fetches only what is missing: the config if account.config is null and the user if
		 * account.user is null. When both are present the call returns true without touching the
		 * store. Any exception is logged and gives false.
		 */
		private Boolean loadAccount() {
			try {
				if (account.config == null) {
					appContext.sessionStore.loadConfig(moduleId);
				}
				if (account.user == null) {
					// The session has to exist before loadUser, so with no current session it is
					// seeded from the token and secret stored for this account.
					if (!appContext.sessionStore.hasSession()) {
						String token = appContext.forumPreferences
								.getToken(account);
						String tokenSecret = appContext.forumPreferences
								.getTokenSecret(account);
						appContext.sessionStore.setSession(
								token, tokenSecret);
					}
					appContext.sessionStore.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been detached while the background work ran; then
			// getActivity() is null and nothing is touched.
			if (isAdded()) {
				// The search item depends on the loaded config and user.
				getActivity().supportInvalidateOptionsMenu();
				// A new card is built on every load so its items follow the current sign-in state;
				// the first load attaches it, and later loads pass it to the existing view.
				AccountCard cardAccount = new AccountCard(appContext);
				cardAccount.w();

				if (accountCard.getCard() == null) {
					accountCard.setCard(cardAccount);
				} else {
					accountCard.a(cardAccount);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumLinksCard cardForumLinks = new ForumLinksCard(
						appContext);
				cardForumLinks.w();

				if (forumCard.getCard() == null) {
					forumCard.setCard(cardForumLinks);
				} else {
					forumCard.a(cardForumLinks);
				}
				forumCard.setVisibility(View.VISIBLE);

				// fade out the progress bar
				try {
					// The bar is faded rather than hidden at once; ProgressHideListener sets it
					// GONE when the fade ends.
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);

						Animation animation = AnimationUtils.loadAnimation(
								getActivity(), R.anim.fade_out_fast);
						animation.setAnimationListener(new ProgressHideListener(
								progressBar));
						progressBar.startAnimation(animation);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

	}

	/**
	 * Clears the stored session for moduleId off the UI thread, then drops the token and secret
	 * fields on the session store.
	 */
	private final class ClearSessionTask extends AsyncTaskBase {

		private boolean loaded;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			// The store's session is cleared before its token fields are nulled.
			this.loaded = appContext.sessionStore.clearSession(moduleId);
			SessionStore store = appContext.sessionStore;
			store.token = null;
			store.tokenSecret = null;
			return null;
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				isAdded();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

	}

	/**
	 * The account-actions card; its item list is rebuilt from the account's state each time the
	 * list method runs.
	 */
	public final class AccountCard extends a_2 {

		private List<a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c_2> c() {

			// Items appear in this order: sign in, sign up, messages, conversations, profile,
			// settings, sign out. Signed-out and signed-in entries never appear together.
			items = new ArrayList<a_2.c_2>();

			if (!account.isSignedIn()) {
				AccountItem itemSignIn = new AccountItem(this);
				itemSignIn.label = getString(R.string.sign_in);
				itemSignIn.action = "SIGNIN";
				itemSignIn.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignIn);
			}

			// Sign up needs a signed-out account, a loaded config and signUpEnabled exactly "1".
			// For example, a signed-out account with that flag gets Sign in, Sign up, Settings. A
			// signed-in account with messages on and conversations off gets Messages, Profile,
			// Settings, Sign out.
			if (!account.isSignedIn() && account.config != null
					&& account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")) {
				AccountItem itemSignUp = new AccountItem(this);
				itemSignUp.label = getString(R.string.sign_up);
				itemSignUp.action = "SIGNUP";
				itemSignUp.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignUp);
			}

			if (account.isSignedIn() && account.isMessageEnabled()) {
				AccountItem itemMessage = new AccountItem(this);
				itemMessage.label = getString(R.string.messages);
				itemMessage.action = "MESSAGE";
				itemMessage.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(itemMessage);
			}

			if (account.isSignedIn() && account.isConversationEnabled()) {
				AccountItem itemConversation = new AccountItem(this);
				itemConversation.label = getString(R.string.conversations);
				itemConversation.action = "CONVERSATION";
				itemConversation.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(itemConversation);
			}

			if (account.isSignedIn()) {
				AccountItem itemProfile = new AccountItem(this);
				itemProfile.label = getString(R.string.profile);
				itemProfile.action = "PROFILE";
				itemProfile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(itemProfile);
			}

			// Settings is added in every state, so the list is never empty.
			AccountItem itemSettings = new AccountItem(this);
			itemSettings.label = getString(R.string.settings);
			itemSettings.action = "SETTINGS";
			itemSettings.iconRes = R.drawable.ic_settings_grey600_18dp;
			items.add(itemSettings);

			if (account.isSignedIn()) {
				AccountItem itemSignOut = new AccountItem(this);
				itemSignOut.label = getString(R.string.sign_out);
				itemSignOut.action = "SIGNOUT";
				itemSignOut.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(itemSignOut);
			}

			return items;
		}

		/**
		 * Row data for one account action; the click listener set in the constructor dispatches on
		 * the action string.
		 */
		public final class AccountItem extends a_2.a_3 {

			public String label;
			public String value;
			public String action;
			public int iconRes;

			public AccountItem(b_2 parentCard) {
				super(parentCard);
				// Each branch matches one of the action strings set when the list is built, and
				// opens the matching screen with the module id.
				a(new a_2.d_2() {

					@Override
					public void a(a_2.c_2 card) {
						AccountItem item = (AccountItem) card;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Sign-in state is checked again at click time because it may have
							// changed since the list was built; the profile screen needs the
							// user's name and id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the activity, so the result reaches the activity's
							// onActivityResult with request code 3 (7 for sign up).
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Sign out runs only after the user confirms; choosing no just
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The user and the stored token and secret are
													// cleared first, and then the session itself is
													// cleared in the background.
													account.user = null;
													// remove token stored in
													// preferences
													appContext.forumPreferences.setToken(
															account, null);
													appContext.forumPreferences
															.setTokenSecret(account,
																	null);
													// clear the stored session
													new ClearSessionTask().execute();
													((MainActivity) getActivity())
															.refresh();
												}
											})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}

		@Override
		protected i a() {
			// A signed-in user with a non-empty name gets that name as the header text plus their
			// avatar URL. Otherwise the header shows the generic "account" string with no URL, so
			// the header falls back to a default avatar.
			AccountHeader header = new AccountHeader(v);
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		public class AccountHeader extends i {

			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView imageAvatar = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageAvatar != null) {
						try {
							if (!TextUtils.isEmpty(avatarUrl)) {
								imageAvatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(avatarUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageAvatar.getController()).build());
							} else {
								if (appContext.configManager.config.PrimaryBgColor
										.equals("DARK")) {
									imageAvatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(
													R.drawable.default_avatar_dark).build())
											.setAutoPlayAnimations(false)
											.setOldController(imageAvatar.getController())
											.build());
								} else {
									imageAvatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(
													R.drawable.default_avatar_light).build())
											.setAutoPlayAnimations(false)
											.setOldController(imageAvatar.getController())
											.build());
								}
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);

						// Title colour follows the same "DARK" test as the layouts.
						if (appContext.configManager.config.PrimaryBgColor
								.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		public View a(a_2.c_2 card, View view) {
			TextView titleTextView = (TextView) view
					.findViewById(R.id.row_label);
			TextView valueTextView = (TextView) view
					.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			AccountItem item = (AccountItem) card;
			titleTextView.setText(item.label);
			valueTextView.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			if (appContext.configManager.config.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	/**
	 * The forum-links card: Statistics always, and People only under the conditions tested when
	 * the list is built.
	 */
	public final class ForumLinksCard extends a_2 {

		private List<a_2.c_2> items;

		public ForumLinksCard(Context context) {
			super(context);
		}

		@Override
		protected void b() {
			a(false);
		}

		@Override
		protected List<a_2.c_2> c() {

			items = new ArrayList<a_2.c_2>();

			// People needs a loaded config and an unrestricted account, plus either
			// guestPeopleEnabled exactly "1" or a signed-in user. For example, a signed-out guest
			// with the flag "0" sees only Statistics.
			if (account.config != null && !account.isRestricted() &&
					((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1")) || (account.isSignedIn()))) {
				ForumLinkItem itemPeople = new ForumLinkItem(this);
				itemPeople.label = getString(R.string.people);
				itemPeople.action = "PEOPLE";
				itemPeople.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(itemPeople);
			}

			ForumLinkItem itemStats = new ForumLinkItem(this);
			itemStats.label = getString(R.string.statistics);
			itemStats.action = "STATISTICS";
			itemStats.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(itemStats);

			return items;
		}

		public final class ForumLinkItem extends a_2.a_3 {

			public String label;
			public String value;
			public String action;
			public int iconRes;

			/**
			 * Clicks dispatch on the action string to the statistics or people screen, each given
			 * the module id.
			 */
			public ForumLinkItem(b_2 parentCard) {
				super(parentCard);
				a(new a_2.d_2() {

					@Override
					public void a(a_2.c_2 card) {
						ForumLinkItem item = (ForumLinkItem) card;
						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}

		@Override
		protected i a() {
			ForumLinksHeader header = new ForumLinksHeader(v);
			// The header text is always the "forum" string; avatarUrl is not assigned here.
			header.A = getString(R.string.forum);
			return header;
		}

		public class ForumLinksHeader extends i {

			public String avatarUrl;

			public ForumLinksHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void a(View view) {
				if (view != null) {
					SimpleDraweeView imageAvatar = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageAvatar != null) {
						if (!TextUtils.isEmpty(avatarUrl)) {
							try {
								imageAvatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(
												Uri.parse(avatarUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageAvatar.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						} else {
							// Without an avatar URL the icon is removed from the layout, unlike
							// the account header, which shows a default avatar.
							imageAvatar.setVisibility(View.GONE);
						}
					}

					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);

						if (appContext.configManager.config.PrimaryBgColor
								.equals("DARK")) {
							title.setTextColor(appContext.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							title.setTextColor(appContext.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		@Override
		public View a(a_2.c_2 card, View view) {
			TextView titleTextView = (TextView) view
					.findViewById(R.id.row_label);
			TextView valueTextView = (TextView) view
					.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			ForumLinkItem item = (ForumLinkItem) card;
			titleTextView.setText(item.label);
			valueTextView.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public int d() {
			if (appContext.configManager.config.PrimaryBgColor
					.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

}
