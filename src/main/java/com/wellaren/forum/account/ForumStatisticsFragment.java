/*
 * Shows one forum module's statistics as a list card inside an Android fragment. When the activity
 * is created it reads the module id from the arguments, looks up the module, hides both the card
 * and the empty view, and starts a StatisticsLoadTask. The refresh menu item and a result with
 * request code 111 start another task. Each task loads the module config if needed, fetches the
 * statistics, then either builds a StatisticsCard with one row per non-null count or shows the
 * empty view plus any service message. The "DARK" PrimaryBgColor setting picks dark or light
 * layouts and title colors throughout.
 */
package com.wellaren.forum.account;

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
import com.wellaren.model.ForumStatisticsItem;
import com.wellaren.model.forum.ForumModuleData;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fling.flirt.casual.dating.hookup.app.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment  {
	/**
	 * Set once in onCreate; every later step reads settings and managers through it.
	 */
	protected ApplicationContext appContext;
	protected long moduleId;
	/**
	 * Holds the most recently started load so the refresh handler can tell whether one is still
	 * running.
	 */
	private StatisticsLoadTask statisticsTask;
    /**
     * After each load, exactly one of this card and emptyView is visible and the other is gone.
     */
    private CardViewNative statisticsCard;
    private TextView emptyView;
    private ForumModuleData forumModule;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked and the refresh item does not
        // appear.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext, otherwise it
        // throws ClassCastException.
        appContext = (ApplicationContext)getActivity().getApplicationContext();
    }
	
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = null;

    	// The comparison is case-sensitive, so any value other than exactly "DARK" gets the light
    	// layout.
    	if (appContext.metadataManager.setting.PrimaryBgColor.equals("DARK"))
    	{
			view = inflater.inflate(R.layout.forum_statistics_dark, null);    		

    	}
    	else
    	{
			view = inflater.inflate(R.layout.forum_statistics_light, null);
    	}
        return view;
	}

    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);        
	    // Bundle.getLong returns 0 when the key is absent, so a missing argument looks up module
	    // 0.
	    moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = appContext.forumManager.getModule(moduleId);
        statisticsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
        // Both views start hidden so that neither flashes before the first load decides which one
        // to show.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView)getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
	    
	    statisticsTask = new StatisticsLoadTask();
	    statisticsTask.execute();	    
	}

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try
        {
            MenuItem refreshMenuItem = menu.findItem(R.id.menu_refresh);
            // A bad color string makes parseColor throw; the catch below logs it and leaves the
            // icon defined in the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.metadataManager.setting.ActionBarBgColor)) == Color.WHITE) {
            	refreshMenuItem.setIcon(R.drawable.ic_refresh_white_24dp);
            }
            else {
            	refreshMenuItem.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        }
        catch (Exception ex)
        {
        	ExceptionLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // A click while the current load is still pending or running is ignored, so the menu
            // never stacks a second load on top of it.
            if (statisticsTask == null || statisticsTask.status == BackgroundTask.Status.FINISHED)
            {
            	statisticsTask = new StatisticsLoadTask();
    		    statisticsTask.execute();	    
            }
            break;
        }
        // The super result is returned even after refresh is handled, so this method does not
        // report the click as consumed.
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) {
	    // This path reloads for any resultCode and skips the finished check used by the refresh
	    // menu.
	    case 111:
	    	statisticsTask = new StatisticsLoadTask();
		    statisticsTask.execute();	 
	    	break;
    	default:
    		break;
	    }
	}
	
    /**
     * Hides the progress bar only once the fade-out ends; without the GONE at the end, the bar
     * would snap back to full opacity when the animation finishes.
     */
    final class ProgressHideListener implements Animation.AnimationListener
    {
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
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
    
	private final class StatisticsLoadTask extends BackgroundTask {

		@Override
		protected final void onPreExecute() {
			try {
				// If the view is not there yet, the exception is logged and the load still runs.
				ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ExceptionLogger.log(e);
			}
		}


		@Override
		protected final Object doInBackground() {
			// Returns loadStatistics' value, which is null when it caught an exception.
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// The cast holds because doInBackground only ever returns loadStatistics'
			// ServiceResult or null.
			@SuppressWarnings("unchecked")
			ServiceResult<ForumStatistics> statistics = (ServiceResult<ForumStatistics>)result;	
	        // If the fragment was detached before the load finished, nothing is touched, including
	        // the progress bar.
	        if (isAdded()) {
	        	if (statistics != null && statistics.success && statistics.data != null)
	        	{
	        		// The default-locale pattern groups digits, so 1234567 becomes "1,234,567" in
	        		// a US locale.
	        		DecimalFormat myFormatter = new DecimalFormat();
	        		// Rows follow a fixed order: threads, posts, members, active, online, guests.
	        		// Counts that are null are skipped, so data with only totalPosts and
	        		// totalOnline gives two rows in that order.
	        		List<ForumStatisticsItem> statisticsItems = new ArrayList<ForumStatisticsItem>();
	        		
					//Total threads
					if (statistics.data.totalThreads != null)
					{
			        	ForumStatisticsItem statItem = new ForumStatisticsItem();
			        	statItem.label = ForumStatisticsFragment.this.getString(R.string.total_threads);
			        	statItem.value = myFormatter.format(statistics.data.totalThreads);
			        	statisticsItems.add(statItem);
					}
					
					//Total posts
					if (statistics.data.totalPosts != null)
					{
						ForumStatisticsItem statItem = new ForumStatisticsItem();
						statItem.label = ForumStatisticsFragment.this.getString(R.string.total_posts);
						statItem.value = myFormatter.format(statistics.data.totalPosts);
						statisticsItems.add(statItem);
					}					
					
					//Total members
					if (statistics.data.totalMembers != null)
					{
						ForumStatisticsItem statItem = new ForumStatisticsItem();
						statItem.label = ForumStatisticsFragment.this.getString(R.string.total_members);
						statItem.value = myFormatter.format(statistics.data.totalMembers);
						statisticsItems.add(statItem);
					}

					//Active members
					if (statistics.data.activeMembers != null)
					{
						ForumStatisticsItem statItem = new ForumStatisticsItem();
						statItem.label = ForumStatisticsFragment.this.getString(R.string.active_members);
						statItem.value = myFormatter.format(statistics.data.activeMembers);
						statisticsItems.add(statItem);
					}
					
					//Total online
					if (statistics.data.totalOnline != null)
					{
						ForumStatisticsItem statItem = new ForumStatisticsItem();
						statItem.label = ForumStatisticsFragment.this.getString(R.string.total_online);
						statItem.value = myFormatter.format(statistics.data.totalOnline);
						statisticsItems.add(statItem);
					}
					
					//Guest online
					if (statistics.data.guestOnline != null)
					{
						ForumStatisticsItem statItem = new ForumStatisticsItem();
						statItem.label = ForumStatisticsFragment.this.getString(R.string.guest_online);
						statItem.value = myFormatter.format(statistics.data.guestOnline);
						statisticsItems.add(statItem);
					}
					

					// A successful response whose six counts are all null still ends on the empty
					// view.
					if (statisticsItems.size() > 0) {
		        		// items is assigned before init() is called. initChildren() iterates
		        		// over items and would throw if it were still null.
		        		StatisticsCard statCard = new StatisticsCard(appContext);	
			        	statCard.items = statisticsItems;
			        	statCard.init();
			        	// The first successful load attaches the card with setCard. On later loads
			        	// the view already holds a card, and the new one is passed to replaceCard
			        	// instead.
			        	if (statisticsCard.getCard() == null) {
			        		statisticsCard.setCard(statCard);
			        	}
			        	else {
			        		statisticsCard.replaceCard(statCard);
			        	}
		        		statisticsCard.setVisibility(View.VISIBLE);
		        		emptyView.setVisibility(View.GONE);
					}
					else {
						statisticsCard.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
	    		}
	            else
	            {
	            	// Reached when the result is null (loading threw), success is false, or data
	            	// is null.
	            	statisticsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					// A toast appears only for a non-empty message; a null result shows the empty
					// view silently.
					if (statistics != null && statistics.message != null && statistics.message.length() > 0) 
					{
						Toast.makeText(getActivity(), statistics.message, Toast.LENGTH_LONG).show();
		            }
	            }
				try {
					// The fade-out runs on both the success and failure paths, and the listener
					// hides the bar once it ends.
					if (ForumStatisticsFragment.this.getView() != null) {
						ProgressBar progressBar = (ProgressBar)ForumStatisticsFragment.this.getView().findViewById(R.id.progress);
						Animation fadeOutAnimation = AnimationUtils.loadAnimation(
								ForumStatisticsFragment.this.getActivity(), R.anim.fade_out_fast);
						fadeOutAnimation
								.setAnimationListener(new ProgressHideListener(
										progressBar));
						progressBar.startAnimation(fadeOutAnimation);
					}
				} catch (Exception e) {
					ExceptionLogger.log(e);
				}
	        }
		}
		
		@Override
		protected final void onCancelled() {
		}
		
		/**
		 * loadConfig runs before getStatistics because the statistics call needs the module's
		 * config. Any exception from either call is logged and turned into null.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			try {
				// Load the module first when it has not been set up yet
				if (forumModule.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				return appContext.forumManager.getStatistics(moduleId);
			}
			catch (Exception ex)
	        {
	            ExceptionLogger.log(ex);
	            return null;
	        }			
		}	
	}		
	
	
	/**
	 * Callers must assign items and then call init(); initChildren turns each item into one
	 * StatisticsRowCard.
	 */
	public final class StatisticsCard extends CardWithList {
		private List<ListObject> rows;
		List<ForumStatisticsItem> items;		
		
		public StatisticsCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
			header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
			return header;
		}

		@Override
		protected final void initCard() {
			// The card's own empty view is off because the fragment's emptyView covers the no-data
			// case.
			setUseEmptyView(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			rows = new ArrayList<ListObject>();
			for (final ForumStatisticsItem item : items)
			{
				StatisticsRowCard row = new StatisticsRowCard(this);
				row.label = item.label;
				row.value = item.value;
				// Every row uses the same icon, tinted in setupChildView.
				row.iconRes = R.drawable.ic_view_list_grey600_18dp;
				rows.add(row);
			}
			return rows;
		}

		@Override
		public final View setupChildView(ListObject cell, View view) {
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			// The cast holds because initChildren only adds StatisticsRowCard objects.
			StatisticsRowCard customCell = (StatisticsRowCard)cell;
			label.setText(customCell.label);
			// Values over 20 characters are cut: a 25-character value shows its first 19
			// characters plus "...", 22 in all. A value of exactly 20 characters is shown in full.
			if (customCell.value.length() > 20) {
				value.setText(customCell.value.substring(0,  19) + "...");
			}
			else {
				value.setText(customCell.value);
			}
			iconView.setImageResource(customCell.iconRes);
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return view;
		}

		@Override
		public final int getChildLayoutId() {
			// Called for each row's layout, so rows follow the same theme check as the fragment
			// layout.
			if (appContext.metadataManager.setting.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;				
			}
			else {				
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		/**
		 * Shows the card title in the theme's title color and an optional thumbnail loaded with
		 * Fresco.
		 */
		public final class StatisticsHeaderCard extends CardHeader {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view == null)
					return;

				SimpleDraweeView thumbnail = (SimpleDraweeView)view.findViewById(R.id.card_header_ico);
		        if (thumbnail != null) 
				{
		        	// With no imageUrl the thumbnail is hidden rather than left as an empty
		        	// placeholder.
		        	if (TextUtils.isEmpty(imageUrl))
		        	{
		        		thumbnail.setVisibility(View.GONE);
		        	}
		        	else
		        	{
						try {
						    ImageRequest request = ImageRequestBuilder
						    		    .newBuilderWithSource(Uri.parse(imageUrl))
						    		    .build();
								        		    
							// Passing the old controller lets Fresco reuse it when the header is
							// rebound. Animated images are not started automatically.
							final PipelineDraweeControllerBuilder controller = 
							    		Fresco.newDraweeControllerBuilder()
							    		.setAutoPlayAnimations(false)
							    		.setImageRequest(request)
							    		.setOldController(thumbnail.getController());
							
							thumbnail.setController(controller.build());
				        
						} catch (Exception e) {
							ExceptionLogger.log(e);
						}		        	
		        	}
				}
				
		            // The title color follows the same "DARK" check as the layouts.
		            TextView title = (TextView) view.findViewById(R.id.card_header_title);
		            if (title != null) {
		                title.setText(mTitle);
		            	if (appContext.metadataManager.setting.PrimaryBgColor.equals("DARK")) {
		            		title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
		            	}
		            	else {
		            		title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
		            	}
		            }
			}
		}
		
		/**
		 * A row click shows the full value in a long toast, which helps when setupChildView has
		 * shortened it.
		 */
		public final class StatisticsRowCard extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRowCard(Card c) {
				super(c);
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject object) {
						StatisticsRowCard row = (StatisticsRowCard) object;
						Toast.makeText(appContext, row.value, Toast.LENGTH_LONG).show();
					}});
			}
		}
	}
}
