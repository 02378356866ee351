/*
 * Sign-in form for the module named by the intent's ARG_MODULE_ID. Each click on the button starts
 * a SignInTask that posts the name and password on the shared background thread. On success the
 * task stores the returned token pair twice: per account in ForumPreferences, so it lasts across
 * starts, and in SessionStore as the one current session. It then finishes with RESULT_OK.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.SessionStore.ServiceResult;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ErrorLogger;
import com.on.the.spot.trans.R;

/**
 * Signs in with a user name and a password, keeps the session's token pair and returns RESULT_OK.
 */
public final class ForumSignInActivity extends ForumActivity {

	@Override
	CharSequence screenTitle() {
		return getString(R.string.sign_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		// The fields are read at click time, and every click starts a new task; earlier tasks are
		// not stopped.
		findViewById(R.id.sign_in).setOnClickListener(view -> new SignInTask(
				((TextView) findViewById(R.id.user_name)).getText().toString(),
				((TextView) findViewById(R.id.password)).getText().toString()).execute());
	}

	private final class SignInTask extends AsyncTaskBase {
		/**
		 * These initializers run when the task is built on the main thread, not on the background
		 * thread.
		 */
		private final ApplicationContext	appContext	= (ApplicationContext) getApplicationContext();
		/**
		 * A missing extra gives 0. getAccount then has no account for that id unless a module with
		 * id 0 is configured.
		 */
		private final long					moduleId	= getIntent().getLongExtra("ARG_MODULE_ID", 0);
		private final String				userName;
		private final String				password;

		SignInTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Object doInBackground() {
			try {
				return appContext.sessionStore.signIn(moduleId, userName, password);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ServiceResult<String[]> signIn = (ServiceResult<String[]>) result;
			// A null result shows nothing and leaves the form open. An answer with success false
			// shows the server's message, which may be null.
			if (signIn != null && signIn.success) {
				ForumAccount account = appContext.sessionStore.getAccount(moduleId);
				// signIn fills data only on success, with the token at index 0 and the token
				// secret at index 1.
				appContext.forumPreferences.setToken(account, signIn.data[0]);
				appContext.forumPreferences.setTokenSecret(account, signIn.data[1]);
				// The pair is also made the current session, so later requests such as loadUser
				// send it.
				appContext.sessionStore.setSession(signIn.data[0], signIn.data[1]);
				setResult(RESULT_OK);
				finish();
			} else if (signIn != null) {
				Toast.makeText(ForumSignInActivity.this, signIn.message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onCancelled() {
		}
	}
}
