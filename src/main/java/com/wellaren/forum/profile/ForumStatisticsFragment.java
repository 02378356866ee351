/*
 * Shows a forum's statistics as a themed card list. When the activity is created, the fragment
 * looks up the account for the module ID in its arguments, hides both the card and the empty text,
 * and starts LoadStatisticsTask. The task connects if needed and fetches the statistics off the UI
 * thread. Back on the UI thread it turns each non-null count into a labelled, formatted row, wraps
 * the rows in a StatisticsCard, and shows either that card or the empty text. The refresh menu
 * item and an activity result with request code 111 rerun the task, and every theme choice
 * compares PrimaryBgColor with "DARK".
 */
package com.wellaren.forum.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.wellaren.context.ApplicationContext;
import com.wellaren.model.ProfileItem;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.SessionStore;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate from the activity's application object; later callbacks read the theme
     * config and session store through it, so it must be set before any of them run.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated. It keys both the account lookup
     * and the statistics request.
     */
    protected long moduleId;
    /**
     * Holds the most recent load so that refresh can check whether one is still running before
     * starting another.
     */
    private LoadStatisticsTask loadTask;
    private ForumAccount forumModule;
    private CardViewNative statisticsCard;
    private TextView emptyView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        // The cast assumes the application object is an ApplicationContext; otherwise onCreate
        // throws a ClassCastException.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Any PrimaryBgColor other than exactly "DARK", including a different case, selects the
        // light layout.
        if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            return layoutInflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return layoutInflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // A missing argument makes getLong return 0, and that 0 is then used as the module ID.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
        this.forumModule = this.appContext.sessionStore.getAccount(this.moduleId);
        // Both views are looked up through the activity rather than the fragment view, so they
        // must already be attached to the activity's hierarchy when this runs.
        this.statisticsCard = (CardViewNative) this.getActivity().findViewById(R.id.card_statistics_stats);
        // The card and the empty text both start hidden, and only onPostExecute decides which of
        // the two to show.
        this.statisticsCard.setVisibility(View.GONE);
        this.emptyView = (TextView) this.getActivity().findViewById(R.id.empty);
        this.emptyView.setVisibility(View.GONE);
        this.loadTask = new LoadStatisticsTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.forum_statistics_option_menu, menu);

        // Color.parseColor throws on a malformed ActionBarBgColor. The catch then logs it and
        // keeps whatever icon the menu resource inflated.
        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            // Picks the icon colour that contrasts with the action bar. When the contrast colour
            // is white, the bar is dark and the white icon is used.
            if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
                item.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when there is no task or the previous one has FINISHED.
                // Tapping refresh while a load is pending therefore does nothing.
                if (this.loadTask == null || this.loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    this.loadTask = new LoadStatisticsTask();
                    this.loadTask.execute();
                }
                break;
        }
        // The refresh case is not reported as handled; the superclass result is returned for every
        // item.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 111 always starts a fresh load, without the running-task check that refresh
        // uses.
        if (requestCode == 111) {
            this.loadTask = new LoadStatisticsTask();
            this.loadTask.execute();
        }
    }

    public final class StatisticsCard extends a_2 {

        private List<a_2.c_2> cardItems;
        /**
         * Must be assigned before the card builds its items, because c() iterates it without a
         * null check.
         */
        List<ProfileItem> statistics;

        public StatisticsCard(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            // The header's A field is set to the localised "statistics" string, and the header's
            // a(View) later reads it as the title text.
            StatisticsHeaderCard header = new StatisticsHeaderCard(v);
            header.A = ForumStatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c_2> c() {
            // The list is rebuilt on every call, so each call yields exactly one row per statistic
            // in the current list order.
            cardItems = new ArrayList<>();
            for (ProfileItem item : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = item.label;
                row.value = item.value;
                // Every row gets the same icon; only the label and value differ between rows.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cardItems.add(row);
            }
            return cardItems;
        }

        @Override
        public final View a(a_2.c_2 cardItem, View convertView) {
            TextView textViewLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView textViewValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imageViewIcon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRow statisticsRow = (StatisticsRow) cardItem;

            textViewLabel.setText(statisticsRow.label);

            // Values longer than 20 characters are cut to their first 19 plus "...". For example,
            // a 25-character value shows as 19 characters followed by the ellipsis, and tapping
            // the row toasts the full value.
            if (statisticsRow.value.length() > 20)
                textViewValue.setText(statisticsRow.value.substring(0, 19) + "...");
            else
                textViewValue.setText(statisticsRow.value);

            imageViewIcon.setImageResource(statisticsRow.iconRes);
            // Applies a fixed tint with alpha 200 to every row icon, whatever the theme.
            imageViewIcon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int d() {
            // Chooses the row layout to match the dark or light theme used by onCreateView.
            if (!appContext.configManager.config.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_light;
            else
                return R.layout.forum_statistics_cardwithlist_item_dark;
        }

        public final class StatisticsHeaderCard extends i {
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void a(View view) {
                // With no view there is nothing to bind, so it returns before any lookup.
                if (view == null) {
                    return;
                }

                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (imageView != null) {
                    // A null or empty imageUrl hides the icon entirely instead of starting a
                    // request.
                    if (TextUtils.isEmpty(imageUrl)) {
                        imageView.setVisibility(View.GONE);
                    } else {
                        try {
                            // Builds a Fresco request for the URL with animation autoplay off.
                            // Passing the existing controller lets the view reuse it, and any
                            // parse or build failure is logged without affecting the title below.
                            imageView.setController(Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setAutoPlayAnimations(false)
                                    .setOldController(imageView.getController()).build());
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }
                }

                TextView title = (TextView) view.findViewById(R.id.card_header_title);

                if (title != null) {
                    title.setText(A);

                    // Title colour follows the same "DARK" check as the layouts.
                    if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        public final class StatisticsRow extends a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(b_2 parentCard) {
                super(parentCard);

                // Tapping a row shows its full value in a long toast, which exposes text the row
                // may have truncated.
                a(new a_2.d_2() {
                    @Override
                    public final void a(a_2.c_2 _cardItem) {
                        StatisticsRow cardItem = (StatisticsRow) _cardItem;
                        Toast.makeText(appContext, cardItem.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Delays hiding the progress bar until its fade-out finishes, so the bar stays in the layout
     * while the animation plays.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(Animation animation) {
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private final class LoadStatisticsTask extends AsyncTaskBase {

        @Override
        protected final void onPostExecute(Object object) {
            SessionStore.ServiceResult<ForumStatistics> result = (SessionStore.ServiceResult<ForumStatistics>) object;

            // Once the fragment is detached, getString and getActivity can no longer be used, so
            // results that arrive late are dropped.
            if (!isAdded()) {
                return;
            }

            // A null result, which loadStatistics returns after any exception, or success false,
            // or missing data all take the empty-view path below.
            if (result != null && result.success && result.data != null) {

                // The default DecimalFormat uses the device locale's grouping. In an English
                // locale, 12345 becomes "12,345".
                DecimalFormat formatter = new DecimalFormat();
                List<ProfileItem> stats = new ArrayList<ProfileItem>();

                // Rows are added in a fixed order: threads, posts, members, active members,
                // online, and guests online. Null counts are skipped, so the card can have zero to
                // six rows.
                if (result.data.totalThreads != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.total_threads);
                    item.value = formatter.format(result.data.totalThreads);
                    stats.add(item);
                }

                if (result.data.totalPosts != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.total_posts);
                    item.value = formatter.format(result.data.totalPosts);
                    stats.add(item);
                }

                if (result.data.totalMembers != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.total_members);
                    item.value = formatter.format(result.data.totalMembers);
                    stats.add(item);
                }

                if (result.data.activeMembers != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.active_members);
                    item.value = formatter.format(result.data.activeMembers);
                    stats.add(item);
                }

                if (result.data.totalOnline != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.total_online);
                    item.value = formatter.format(result.data.totalOnline);
                    stats.add(item);
                }

                if (result.data.guestOnline != null) {
                    ProfileItem item = new ProfileItem();
                    item.label = getString(R.string.guest_online);
                    item.value = formatter.format(result.data.guestOnline);
                    stats.add(item);
                }

                if (stats.size() > 0) {
                    // The card is built on the application context, not the activity.
                    StatisticsCard card = new StatisticsCard(appContext);
                    // The statistics are assigned before w() and before the card reaches the view,
                    // because c() reads them when the items are built.
                    card.statistics = stats;

                    card.w();
                    // The first load installs the card. Later loads, from refresh or an activity
                    // result, go through statisticsCard.a instead.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.a(card);
                    }

                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

            } else {
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                // The server message is toasted only when it is non-empty. A null result hides the
                // card silently.
                if (result != null && result.message != null && result.message.length() > 0) {
                    String error = result.message;
                    Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // The progress bar fades out after both success and failure. Without a view there
                // is nothing to animate, and any failure here is only logged.
                if (getView() != null) {
                    ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));

                    // Fade out the progress bar
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    animation.setAnimationListener(new ProgressFadeListener(progressBar));
                    progressBar.startAnimation(animation);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // Runs off the UI thread, so it only fetches data; onPostExecute handles all view
            // work.
            return loadStatistics();
        }

        @Override
        protected final void onPreExecute() {
            try {
                // Failing to find or show the progress bar is logged rather than thrown, so the
                // load still runs.
                ProgressBar progressBar = ((ProgressBar) getView().findViewById(R.id.progress));
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {
        }

        private SessionStore.ServiceResult<ForumStatistics> loadStatistics() {
            SessionStore.ServiceResult<ForumStatistics> result = null;

            try {
                // Connects the session only when the account has no connection yet. The statistics
                // request then runs on the same module ID.
                if (forumModule.connection == null)
                    appContext.sessionStore.connect(moduleId);

                result = appContext.sessionStore.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }

    }
}
