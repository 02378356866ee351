/*
 * Loads one user's posts in the background and shows each as a two-line row of title and formatted
 * date. onActivityCreated hides the empty view and starts LoadPostsTask, which reads the module,
 * user and mode from the fragment's arguments. On the main thread the result becomes a
 * SimpleAdapter. Only then is the empty view attached, so it does not appear while loading. A
 * failed request gives an empty list rather than an error.
 */
package com.wellaren.forum.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.wellaren.context.ApplicationContext;
import com.wellaren.context.DisplayModes;
import com.wellaren.forum.BaseFragment;
import com.wellaren.manager.SessionStore.ServiceResult;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumPost;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.DateUtils;
import com.wellaren.util.ErrorLogger;
import com.on.the.spot.trans.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The "started by" and "replies" tabs: the topics that a user started, or the posts that he
 * replied with, title and date each. Without a user name or id, the signed-in user's.
 */
public final class ForumPostListFragment extends BaseFragment {
	protected ApplicationContext	appContext;
	private ListView				listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_post_list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
		// This fragment's own view, since the profile tab looks its views up in the whole activity.
		listView = (ListView) getView().findViewById(R.id.post_list);
		// Hidden until the load ends. setEmptyView in onPostExecute then shows it only when there
		// are no rows.
		getView().findViewById(R.id.post_empty).setVisibility(View.GONE);
		new LoadPostsTask().execute();
	}

	private final class LoadPostsTask extends AsyncTaskBase {
		/**
		 * Read once, when the task is built on the main thread.
		 */
		private final Bundle	args	= getArguments();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			try {
				long moduleId = args.getLong("ARG_MODULE_ID");
				String userName = args.getString("ARG_USER_NAME");
				String userId = args.getString("ARG_USER_ID");
				ForumAccount account = appContext.sessionStore.getAccount(moduleId);
				// Falls back to the signed-in user only when neither a name nor an id was given.
				// If nobody is signed in, both stay null and send leaves them out of the request.
				if (userName == null && userId == null && account.isSignedIn()) {
					userName = account.user.userName;
					userId = account.user.userId;
				}
				// A missing ARG_DISPLAY_MODE reads as null. Since null is not StartedBy, the
				// request then asks for replies.
				return appContext.sessionStore.getUserPosts(moduleId, userName, userId, (DisplayModes.Mode) args.getSerializable("ARG_DISPLAY_MODE"));
			} catch (Exception ex) {
				// Any failure, including a null account for an unknown module id, ends as a null
				// result and so as an empty list.
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The request can outlive the fragment. Once it is detached, getActivity() and
			// getView() would give null.
			if (!isAdded()) {
				return;
			}
			ServiceResult<List<ForumPost>> posts = (ServiceResult<List<ForumPost>>) result;
			List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			// Rows come from data alone, whatever success says. A null result or null data leaves
			// the row list empty.
			if (posts != null && posts.data != null) {
				for (ForumPost post : posts.data) {
					Map<String, String> row = new HashMap<String, String>();
					row.put("title", post.title);
					row.put("date", DateUtils.formatDate(appContext, post.date, TimeZone.getDefault()));
					rows.add(row);
				}
			}
			// Each row's title and date keys feed text1 and text2 of the platform's two-line list
			// item.
			listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2, new String[] { "title", "date" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
			listView.setEmptyView(getView().findViewById(R.id.post_empty));
		}

		@Override
		protected void onCancelled() {
		}
	}
}
