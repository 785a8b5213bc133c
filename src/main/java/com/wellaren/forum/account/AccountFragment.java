/*
 * Shows a forum module's account screen as two cards, one with sign-in and account actions and one
 * with forum links, plus search and refresh actions in the options menu. onActivityCreated reads
 * the module id from the fragment arguments, fetches the module data into `account`, hides both
 * cards and starts a LoadTask. That task fills in a missing config or user, logging in with stored
 * credentials when the manager is not logged in. It then builds fresh AccountCard and ForumCard
 * instances, shows them, rebuilds the menu and fades out the progress bar. The cards, their row
 * click handlers and the menu all read the shared `account` and `context` fields, so `account`
 * must be set before any of them run.
 */
package com.wellaren.forum.account;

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
import com.wellaren.model.forum.ForumModuleData;
import com.wellaren.forum.BaseFragment;
import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.ForumManager;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.wellaren.task.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fling.flirt.casual.dating.hookup.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class AccountFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application context cast from the host activity's; it holds the forum manager, credential
     * store and theme settings, and it starts every launched activity.
     */
    protected ApplicationContext context;
    /**
     * Taken from the "ARG_MODULE_ID" argument and passed under the same key to every activity this
     * screen opens.
     */
    protected long moduleId;
    /**
     * Module data read by the menu and both cards; sign-out sets its user to null.
     */
    private ForumModuleData account;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Most recent load; the refresh action checks its status so that a second load is not started
     * while one is still running.
     */
    private LoadTask loadTask;
    private SearchView searchView;
    /**
     * Kept so that onQueryTextSubmit can collapse the search view after a query is submitted.
     */
    protected MenuItem searchItem = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view;
        if (context.metadataManager.setting.PrimaryBgColor.equals("DARK")) {
            view = inflater.inflate(R.layout.forum_account_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_account_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moduleId = getArguments().getLong("ARG_MODULE_ID");
        account = context.forumManager.getModule(moduleId);

        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        accountCard.setVisibility(View.GONE);

        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);

        loadTask = new LoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            if ((account.canGuestSearch() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

                // A failure while setting up the search view is logged here, so the icon colouring
                // below still runs.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    final SearchManager searchManager = (SearchManager) context
                            .getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager
                                .getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e2) {
                    ExceptionLogger.log(e2);
                }

                // Icons follow the contrast colour of the action bar background: white contrast
                // gives white icons, anything else gives black. A malformed colour string makes
                // parseColor throw, and the outer catch logs it.
                if (ColorUtils.getContrastColor(Color.parseColor(context.metadataManager.setting.ActionBarBgColor))
                        == Color.WHITE) {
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
            ExceptionLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh: {
                if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
                    loadTask = new LoadTask();
                    loadTask.execute();
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(context, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(intent);
        searchItem.collapseActionView();

        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Loads the data the cards need, then rebuilds both cards from `account`; doInBackground's
     * Boolean result is not read by onPostExecute, so the cards are rebuilt even after a failed
     * load.
     */
    private final class LoadTask extends BackgroundTask {
        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while loading, and then getActivity and
            // getString can no longer be used.
            if (!isAdded()) {
                return;
            }

            // A fresh card is built on every load so that it reflects the current sign-in state;
            // setCard is used the first time and replaceCard afterwards, once the view already
            // holds a card.
            AccountCard newAccountCard = new AccountCard(context);
            newAccountCard.init();
            if (accountCard.getCard() == null) {
                accountCard.setCard(newAccountCard);
            } else {
                accountCard.replaceCard(newAccountCard);
            }
            accountCard.setVisibility(View.VISIBLE);

            ForumCard newForumCard = new ForumCard(context);
            newForumCard.init();
            if (forumCard.getCard() == null) {
                forumCard.setCard(newForumCard);
            } else {
                forumCard.replaceCard(newForumCard);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The search action's rule depends on the loaded config and user, so the menu is
            // built again.
            getActivity().invalidateOptionsMenu();

            // getView can be null here; otherwise the bar fades out, and ProgressListener hides it
            // when the fade ends.
            try {
                if (getView() != null) {
                    ProgressBar progressBar = (ProgressBar) getView()
                            .findViewById(R.id.progress);
                    Animation fadeOut = AnimationUtils
                            .loadAnimation(getActivity(), R.anim.fade_out_fast);
                    fadeOut.setAnimationListener(new ProgressListener(progressBar));
                    progressBar.startAnimation(fadeOut);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Each step runs only when needed: config is loaded only if null, and the user only if
         * null, with a login from stored credentials first when the manager is not logged in. For
         * example, config present, user null and not logged in gives login then loadUser. Any
         * exception is logged, skips the remaining steps and gives false.
         */
        private Boolean loadAccount() {
            try {
                if (account.config == null) {
                    context.forumManager.loadConfig(moduleId);
                }

                if (account.user == null) {
                    if (!context.forumManager.isLoggedIn()) {
                        String username = context.credentialStore.getUserName(account);
                        String password = context.credentialStore.getPassword(account);
                        context.forumManager.login(username, password);
                    }
                    context.forumManager.loadUser(moduleId);
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
                return false;
            }

            return true;
        }

        @Override
        protected final void onPreExecute() {
            try {
                ProgressBar progressBar = (ProgressBar) getView()
                        .findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
    }

    /**
     * Sets the bar to GONE when the fade-out ends, so that it stays hidden and takes no space
     * rather than only being faded.
     */
    final class ProgressListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressListener(ProgressBar bar) {
            this.progressBar = bar;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Forum card, titled with the forum string, with a People row when allowed and an
     * always-present Statistics row; each row's click opens the matching activity.
     */
    public final class ForumCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumCard(Context context) {
            super(context);
        }

        public final class ForumHeader extends CardHeader {
            public String avatarUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView avatarView = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        if (TextUtils.isEmpty(avatarUrl)) {
                            avatarView.setVisibility(View.GONE);
                        } else {
                            try {
                                avatarView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                            } catch (Exception ex) {
                                ExceptionLogger.log(ex);
                            }
                        }
                    }

                    TextView textView = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(mTitle);
                        if (context.metadataManager.setting.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(
                                    context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(
                                    context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        protected final CardHeader initCardHeader() {
            ForumHeader header = new ForumHeader(mContext);
            header.mTitle = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        /**
         * Each row installs its own click listener, which dispatches on the action string; value
         * is never assigned, so the value text is set to null.
         */
        public final class ForumLinkItem extends DefaultListObject {
            public String action;
            public String label;
            public String value;
            public int iconRes;

            public ForumLinkItem(Card parent) {
                super(parent);

                OnItemClickListener listener = new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject card) {
                        ForumLinkItem item = (ForumLinkItem) card;
                        if (item.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }
                };
                setOnItemClickListener(listener);
            }
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<>();

            // People is shown for guests only when the forum config allows it
            if (!(account.config == null || account.isRestricted()
                    || (account.config.guestPeopleEnabled == null
                    || !account.config.guestPeopleEnabled.equals("1")) && !account.isSignedIn())) {
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = getString(R.string.people);
                item.action = "PEOPLE";
                item.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(item);
            }

            ForumLinkItem item = new ForumLinkItem(this);
            item.label = getString(R.string.statistics);
            item.action = "STATISTICS";
            item.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(item);

            return items;
        }

        @Override
        public final View setupChildView(ListObject listItem, View convertView) {
            TextView labelView = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView valueView = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            ForumLinkItem item = (ForumLinkItem) listItem;
            labelView.setText(item.label);
            valueView.setText(item.value);
            imageView.setImageResource(item.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            return context.metadataManager.setting.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;

        }
    }

    /**
     * Account card whose title, avatar and rows depend on whether `account` is signed in at the
     * time the card is built.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        public final class AccountHeader extends CardHeader {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView avatarView = (SimpleDraweeView) view
                            .findViewById(R.id.card_header_ico);
                    if (avatarView != null) {
                        try {
                            if (TextUtils.isEmpty(avatarUrl)) {
                                if (context.metadataManager.setting.PrimaryBgColor
                                        .equals("DARK")) {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder
                                                    .newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                    .build())
                                            .setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                                } else {
                                    avatarView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder
                                                    .newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                    .build())
                                            .setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                                }

                            } else {
                                avatarView.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder
                                                .newBuilderWithSource(Uri.parse(avatarUrl)).build())
                                        .setAutoPlayAnimations(false).setOldController(avatarView.getController()).build());
                            }
                        } catch (Exception ex) {
                            ExceptionLogger.log(ex);
                        }
                    }

                    TextView textView = (TextView) view
                            .findViewById(R.id.card_header_title);
                    if (textView != null) {
                        textView.setText(mTitle);
                        if (context.metadataManager.setting.PrimaryBgColor.equals("DARK")) {
                            textView.setTextColor(
                                    context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            textView.setTextColor(
                                    context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(mContext);
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.mTitle = account.user.userName;
                header.avatarUrl = account.user.avatarUrl;
            } else {
                header.mTitle = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void initCard() {
            setUseEmptyView(false);
        }

        public final class AccountItem extends DefaultListObject {
            public String action;
            public String label;
            public String value;
            public int iconRes;

            /**
             * The click handler reads `account` when tapped, not when the row was built, so
             * PROFILE checks sign-in again and does nothing if the user has since signed out.
             */
            public AccountItem(Card parent) {
                super(parent);

                OnItemClickListener listener = new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject card) {
                        AccountItem item = (AccountItem) card;

                        if (item.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (item.action.equals("PROFILE")) {
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (item.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request code 3, and sign-up
                            // with 7, so the result goes to that activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.action.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the negative button has no
                            // listener and only dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int idx) {
                                            // The local user and stored credentials are cleared
                                            // before the background task starts, so a reload right
                                            // after this will not log in again with the old
                                            // credentials.
                                            account.user = null;
                                            context.credentialStore.setUserName(account, null);
                                            context.credentialStore.setPassword(account, null);

                                            // Sign-out runs in the background. The refresh
                                            // of a MainActivity host happens immediately and
                                            // does not wait for it.
                                            new SignOutTask().execute();
                                            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refresh();
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                };
                setOnItemClickListener(listener);
            }
        }

        @Override
        protected final List<ListObject> initChildren() {
            items = new ArrayList<>();

            if (!account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_in);
                item.action = "SIGNIN";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            if (!account.isSignedIn()) {
                if (account.config != null && account.config.signUpEnabled != null
                        && account.config.signUpEnabled.equals("1")) {
                    AccountItem item = new AccountItem(this);
                    item.label = getString(R.string.sign_up);
                    item.action = "SIGNUP";
                    item.iconRes = R.drawable.ic_person_grey600_18dp;
                    items.add(item);
                }
            }

            if (account.isSignedIn() && account.supportsMessages()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.messages);
                item.action = "MESSAGE";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn() && account.supportsConversations()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.conversations);
                item.action = "CONVERSATION";
                item.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.profile);
                item.action = "PROFILE";
                item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(item);
            }

            if (account.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = getString(R.string.sign_out);
                item.action = "SIGNOUT";
                item.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(item);
            }

            return items;
        }

        @Override
        public final View setupChildView(ListObject listItem, View convertView) {
            TextView labelView = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView valueView = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);

            AccountItem item = (AccountItem) listItem;
            labelView.setText(item.label);
            valueView.setText(item.value);
            imageView.setImageResource(item.iconRes);
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            return context.metadataManager.setting.PrimaryBgColor.equals("DARK")
                    ? R.layout.forum_account_cardwithlist_item_dark
                    : R.layout.forum_account_cardwithlist_item_light;
        }
    }

    /**
     * Runs the manager's sign-out for this module, then drops the manager's session cookie and
     * token.
     */
    private final class SignOutTask extends BackgroundTask {
        private boolean signedOut;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground() {
            signedOut = context.forumManager.signOut(moduleId);
            ForumManager manager = context.forumManager;
            manager.sessionCookie = null;
            manager.sessionToken = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                isAdded();
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }

        @Override
        protected final void onPreExecute() {
        }
    }
}
