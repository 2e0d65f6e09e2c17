/*
 * Shows the news of a feed site, either as one fragment when the site is a leaf or as swipeable
 * tabs with one fragment per child feed read from a cursor. In the tabbed case a loader queries
 * the visible children of the parent feed id and feeds the CursorPagerAdapter; the first non-empty
 * result refreshes the first tab from the network and fills a category popup that jumps between
 * pages. A banner strip is filled by trying ad network codes in the order RemoteAdType returns,
 * moving to the next code when one reports a failure and the list has more than one entry.
 * Lifecycle callbacks pause, resume and destroy the AdMob banner and keep the public closed flag
 * in step with visibility.
 */
package com.talvito.news.world;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.talvito.news.world.model.FeedCursorLoader;
import com.talvito.news.world.network.RemoteAdType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the loader callbacks only for PAGER_LOADER_ID; the cursor they deliver backs the tab
 * pager.
 */
public class FeedItemActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks<Cursor>{

    public static final String WEB_BROWSER_ACTIVITY_RETURN_KEY = "WEB_BROWSER_ACTIVITY_RETURN_KEY";
    public static final boolean WEB_BROWSER_ACTIVITY_RETURN_VALUE = true;

	/**
	 * Keys for extras: SITE_NAME, PARENT_FEED and LEAF are read from the launching intent, while
	 * URL, FEED_NAME and PATH are written into each tab fragment's arguments, and PATH is also set
	 * for the single fragment.
	 */
	public static final String URL = "com.talvito.news.world.FeedItemActivity.URL";
    public static final String PATH = "com.talvito.news.world.FeedItemActivity.FeedPath";
	public static final String FEED_NAME = "com.talvito.news.world.FeedItemActivity.FeedName";
	public static final String SITE_NAME = "com.talvito.news.world.FeedItemActivity.SiteName";
    public static final String PARENT_FEED = "com.talvito.news.world.FeedItemActivity.ParentFeed";
	public static final String LEAF = "com.talvito.news.world.FeedItemActivity.Leaf";

	/**
	 * onCreateLoader matches on this id; any other id yields a null loader.
	 */
	private static final int PAGER_LOADER_ID = 2000000001;

	private ViewPager pager;
	private CursorPagerAdapter pagerAdapter;

	/**
	 * Chooses between the single-fragment layout and the tabbed layout, and removes the edit menu
	 * item when true.
	 */
	private boolean isLeaf;
	/**
	 * Used as the parentid value in the pager query and passed to the feed menu handler; it is -1
	 * when the launching intent has no PARENT_FEED extra.
	 */
	private long parentFeedId;
    /**
     * Makes the first-tab refresh and the popup fill happen only on the first non-empty cursor,
     * not on later reloads of the same loader.
     */
    private boolean needToLoadFirstFragment = true;

	/**
	 * True between onPause and onResume; it is public, so other classes can read whether this
	 * screen is paused.
	 */
	public boolean closed;

    // Ads
    private AdView bannerAdMob;
    private MoPubView bannerMoPub;
    private Banner3D bannerStartApp;
    /**
     * Index into bannerAdNetworks of the network being tried; it only ever increases, so each
     * entry is tried at most once per activity instance.
     */
    private int currentBannerAdNetworkIndex = 0;
    private int[] bannerAdNetworks;
    private RelativeLayout adContainer;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		parentFeedId = intent.getLongExtra(PARENT_FEED, -1);
		isLeaf = intent.getBooleanExtra(LEAF, false);

		setContentView(R.layout.feed_item_activity);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setIcon(R.drawable.icon);

		Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_action_menu_moreoverflow);
		toolbar.setOverflowIcon(icon);

        createContent();
        loadBannerAd();
	}

    private void createContent() {
        // The site name serves as the toolbar subtitle and, in the tabbed case, as the prefix of
        // each tab's PATH.
        String parentPath = getIntent().getStringExtra(SITE_NAME);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setSubtitle(parentPath);

        if (isLeaf) {
            initSingleFragment();
        } else {
            initTabBarFragments();
        }
    }

    public boolean isSingleCategorySite() {
        return isLeaf;
    }

    public void showListDialog() {

    }

    private void initSingleFragment() {
        // A leaf site has no child feeds, so the tab bar is hidden and one fragment fills the
        // content container.
        View tabbarContainer = findViewById(R.id.tabbarContainer);
        tabbarContainer.setVisibility(View.GONE);

        FragmentManager fm = getSupportFragmentManager();
        Fragment sf = fm.findFragmentById(R.id.contentContainer);
        // When the activity is recreated the fragment manager already holds the restored fragment,
        // so a new one is added only when none is present, which avoids stacking a duplicate.
        if (sf == null) {
            FeedItemFragment feedItemFragment = new FeedItemFragment();
            // Set before the fragment is attached so it fetches news from the network once its
            // activity is created.
            feedItemFragment.needToLoadNewsFromNetworkOnActivityCreated = true;

            // The launching intent's extras become the fragment's arguments, with PATH set to the
            // site name.
            Bundle bundle = getIntent().getExtras();
            String siteName = bundle.getString(SITE_NAME);
            bundle.putString(PATH, siteName);
            feedItemFragment.setArguments(bundle);
            fm.beginTransaction().replace(R.id.contentContainer, feedItemFragment).commit();
        }
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Loader<Cursor> loader = null;

		if (id == PAGER_LOADER_ID) {
			// Selects the child feeds of parentFeedId that are not hidden; the id goes in as a
			// string because selection arguments are strings.
			String selection = "parentid=? AND invisible=?";

			String[] selectionArgs = { "" + parentFeedId, "0" };
			String sortOrder = "ASC";

			loader = new FeedCursorLoader(this, selection, selectionArgs,
					sortOrder);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swapped first so the adapter's count and titles are current before the first tab is
		// loaded and the popup is built from them.
		pagerAdapter.swapCursor(data);

		// For example, a first delivery with five rows clears the flag, refreshes tab 0 and gives
		// the popup five names; later deliveries only swap the cursor.
		if (data != null && data.getCount()>0 && needToLoadFirstFragment) {
            needToLoadFirstFragment = false;
            tryToLoadFirstFragment();

            setCategoryPopupContent();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// With no cursor, getCount returns 0 and getItem and getPageTitle return null.
		pagerAdapter.swapCursor(null);
	}

    // -----------------------------------------------------------
    // NESTED CLASSES
    // -----------------------------------------------------------

	class CursorPagerAdapter extends FragmentStatePagerAdapter {

		private FeedItemActivity activity;
		private Cursor cursor;
		/**
		 * Column indexes are cached in swapCursor so getItem and getPageTitle need no lookup per
		 * call; getColumnIndex gives -1 for a column the cursor lacks.
		 */
		private int idIndex;
		private int nameIndex;
		private int urlIndex;
		private long parentFeedId;
        private String parentPath;
        private int mobileIndex;

		public CursorPagerAdapter(FragmentManager fm, FeedItemActivity activity, long parentFeedId, String parentPath) {
			super(fm);
			this.activity = activity;
			this.parentFeedId = parentFeedId;
            this.parentPath = parentPath;
		}

		@Override
		public Fragment getItem(int position) {
			// The shared cursor is moved to the page's row on each call, so its position is valid
			// only right after moveToPosition; an out-of-range position returns null.
			FeedItemFragment fragment = null;

			if ((cursor != null) && (cursor.moveToPosition(position))) {
				Bundle bundle = new Bundle();
				// The child row's _id is passed under PARENT_FEED; PATH joins names, so site
				// "World" and feed "Sports" give "World > Sports".
				bundle.putLong(FeedItemActivity.PARENT_FEED, cursor.getLong(idIndex));
                String name = cursor.getString(nameIndex);
				bundle.putString(FeedItemActivity.FEED_NAME, name);
				bundle.putString(FeedItemActivity.URL, cursor.getString(urlIndex));
				bundle.putString(FeedItemActivity.SITE_NAME, parentPath);
				bundle.putString(PATH, parentPath + " > " + name);

				fragment = FeedItemFragment.newInstance(bundle);
			} 

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String name = null;
			if ((cursor != null) && (cursor.moveToPosition(position))) {
				name = cursor.getString(nameIndex);
			}
			return name;
		}

		@Override
		public int getCount() {
			return (cursor == null) ? 0 : cursor.getCount();
		}

		public Cursor getCursor() {
			return cursor;
		}

		public void swapCursor(Cursor cursor) {
			// Passing the cursor already held does nothing; a null cursor is stored but does not
			// notify the pager.
			if (this.cursor != cursor) {
				this.cursor = cursor;
				if (cursor != null) {
					idIndex = cursor.getColumnIndex("_id");
					nameIndex = cursor.getColumnIndex("name");
					urlIndex = cursor.getColumnIndex("url");
					mobileIndex = cursor.getColumnIndex("mobile");

					// Makes the pager ask again for getCount and its pages.
					notifyDataSetChanged();
				}
			}
		}

	}

	private void initTabBarFragments() {
		// The pager is inflated without a parent and then added to the content container, after
		// the tabs are bound to it.
		pager = (ViewPager) getLayoutInflater().inflate(R.layout.feed_item_paper, null);

		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);

		ViewGroup contentContainer = findViewById(R.id.contentContainer);
		contentContainer.addView(pager);

        String parentPath = getIntent().getStringExtra(SITE_NAME);
		pagerAdapter = new FeedItemActivity.CursorPagerAdapter(getSupportFragmentManager(), this,
				parentFeedId, parentPath);
		pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment already held for that position when one
                // exists, so each page selection refreshes that tab's news from the network.
                FeedItemFragment fragment = (FeedItemFragment) pagerAdapter.instantiateItem(pager, position);
                if (fragment != null) {
                    fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The popup must exist before the loader starts, since onLoadFinished fills it.
        createCategoryList();

		// Starts the loader, or reconnects to an existing one; results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(PAGER_LOADER_ID, null, this);
	}

    private ListPopupWindow categoryPopup;

    private void createCategoryList() {
        ImageButton buttonCategory = findViewById(R.id.buttonCategory);
        categoryPopup = new ListPopupWindow(this);
        categoryPopup.setAnchorView(buttonCategory);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // The popup width is two thirds of the screen width, capped at 250 dp. For example, 1080
        // px at density 3 gives 720 px, under the 750 px cap.
        int popupWidth = (width/3) * 2;
        // Converts 250 dp to pixels with the display density.
        int maxPopupWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, displayMetrics);
        if (popupWidth > maxPopupWidth) {
            popupWidth = maxPopupWidth;
        }
        categoryPopup.setWidth(popupWidth);
        categoryPopup.setModal(true);
        categoryPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Popup row positions match pager positions because both lists come from the same
                // cursor in the same order.
                pager.setCurrentItem(position);
                categoryPopup.dismiss();
            }
        });
        buttonCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryPopup.show();
            }
        });
    }

    private void setCategoryPopupContent() {

        // Builds one name per page, in cursor order, from getPageTitle.
        int count = pagerAdapter.getCount();
        List<String> categoryNames = new ArrayList<String>();
        for(int i=0; i<count; i++) {
            categoryNames.add(pagerAdapter.getPageTitle(i).toString());
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.category_item, R.id.categoryText,
                categoryNames);
        categoryPopup.setAdapter(arrayAdapter);
    }

    private boolean canLoadFirstFragment() {
        boolean canLoad;

        // pagerAdapter is null in the leaf layout, so nothing is loaded there.
        if (pagerAdapter == null) {
            canLoad = false;
        } else {
            FeedItemFragment fragment = null;
            try {
                // Any exception from instantiateItem is treated as not ready yet; a fragment
                // counts as ready only once it is attached to an activity.
                fragment = (FeedItemFragment) pagerAdapter.instantiateItem(pager, 0);
            } catch(Exception e) {}

            if (fragment == null) {
                canLoad = false;
            } else {
                canLoad = (fragment.getActivity() != null);
            }
        }
        return canLoad;
    }

    private void tryToLoadFirstFragment() {

        if (canLoadFirstFragment()) {
            FeedItemFragment fragment = (FeedItemFragment)pagerAdapter.instantiateItem(pager, 0);
            fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
        } else {
            // Poll for up to 3 seconds until the first tab's fragment is attached
            AsyncTask<Void, Void, Boolean> loadFirstFragmentTask = new AsyncTask<Void, Void, Boolean>() {

                // Set on the main thread in onProgressUpdate and read by the background loop, so
                // both stop once the tab has been loaded.
                private boolean tabLoaded = false;

                @Override
                protected Boolean doInBackground(Void... params) {
                    int total = 0;
                    // The background thread only sleeps; each publishProgress runs
                    // onProgressUpdate on the main thread, where the check and the fragment call
                    // happen. After 30 steps of 100 ms without an attached fragment the loop ends
                    // and tab 0 is not refreshed here.
                    while (total < 3000 && !tabLoaded) {
                        try {
                            Thread.sleep(100);

                        } catch (Exception e) {}
                        total += 100;
                        publishProgress();
                    }
                    return false;
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    super.onProgressUpdate(values);
                    if (!tabLoaded && canLoadFirstFragment()) {
                        tabLoaded = true;
                        FeedItemFragment fragment = (FeedItemFragment)pagerAdapter.instantiateItem(pager, 0);
                        fragment.loadNewsFromNetworkWithoutSwipeRefreshLayout();
                    }
                }

            };
            loadFirstFragmentTask.execute();
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.feed, menu);
        // The edit item is removed for leaf sites, and the share-this-app item is kept only when
        // isGoogleAppStore is true.
        if (isLeaf) menu.removeItem(R.id.menu_edit);
        if (!NewsApplication.getInstance().isGoogleAppStore()) menu.removeItem(R.id.menu_share_this_app);
		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // UIUtils gets the first chance at the item; anything it does not handle falls through to
        // the default handling.
        return UIUtils.onFeedMenuItemSelected(this, item.getItemId(), parentFeedId,
                getIntent().getStringExtra(SITE_NAME)) || super.onOptionsItemSelected(item);
    }

    public void loadBannerAd() {
        // The SDKs are initialized before any banner is requested.
        MobileAds.initialize(getApplicationContext(), "ADMOB_APP_ID_PLACEHOLDER");

        StartAppSDK.init(this, "STARTAPP_APP_ID_PLACEHOLDER", false);
        StartAppSDK.enableReturnAds(false);

        adContainer = findViewById(R.id.adContainer);
        // Network codes come back in preference order; when the first is 1, StartApp auto
        // interstitials are enabled, otherwise both they and its splash are turned off.
        bannerAdNetworks = RemoteAdType.getAdTypeForHomeScreen(this);
        if (bannerAdNetworks != null && bannerAdNetworks.length>0 && bannerAdNetworks[0] == 1) {
            StartAppAd.enableAutoInterstitial();
        } else {
            StartAppAd.disableAutoInterstitial();
            StartAppAd.disableSplash();
        }

        // Clears the container before the first network is tried.
        adContainer.removeAllViews();
        loadCurrentBannerAdNetwork();
    }

    // Ad network codes: 1 = StartApp, 2 = AdMob, 4 = MoPub
    private void loadCurrentBannerAdNetwork() {
        // A null list or an index past the end leaves the container empty. With codes [2, 4, 1],
        // AdMob is tried first, then MoPub at index 1, then StartApp at index 2; an unknown code
        // is skipped at once.
        if (bannerAdNetworks != null && currentBannerAdNetworkIndex < bannerAdNetworks.length) {
            int adNetwork = bannerAdNetworks[currentBannerAdNetworkIndex];
            if (adNetwork == 2) {
                loadBannerAdMobAd();
            }  else if (adNetwork == 4) {
                loadBannerMoPubAd();
            } else  if (adNetwork == 1) {
                loadStartAppBanner();
            } else {
                loadNextBannerAdNetwork();
            }
        }
    }

    private void loadBannerAdMobAd() {
        // Each attempt clears the container, so a failed attempt leaves nothing behind.
        adContainer.removeAllViews();
        bannerAdMob = new AdView(this);
        // SMART_BANNER lets the banner width follow the screen.
        bannerAdMob.setAdSize(AdSize.SMART_BANNER);
        bannerAdMob.setAdUnitId("ADMOB_BANNER_AD_UNIT_ID_PLACEHOLDER");
        bannerAdMob.setAdListener(admobListener);
        // Devices registered as test devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_1")
				.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER_2")
                .build();
        bannerAdMob.loadAd(adRequest);
    }

    private AdListener admobListener = new AdListener () {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // With a one-entry list a failure leaves the container empty; otherwise the next
            // network is tried.
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onAdLoaded() {
            // The banner is added only once an ad has loaded, so the container stays empty while
            // it loads.
            addAdView(bannerAdMob);
        }
    };

    private void loadBannerMoPubAd() {
        adContainer.removeAllViews();

        // Like AdMob, the MoPub view is added to the container only in onBannerLoaded.
        bannerMoPub = new MoPubView(this);
        bannerMoPub.setAdUnitId("MOPUB_AD_UNIT_ID_PLACEHOLDER");
        bannerMoPub.setBannerAdListener(bannerMoPubListener);
        bannerMoPub.loadAd();
    }

    private MoPubView.BannerAdListener bannerMoPubListener = new MoPubView.BannerAdListener () {
        @Override
        public void onBannerLoaded(MoPubView moPubView) {
            addAdView(moPubView);
        }

        @Override
        public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onBannerClicked(MoPubView moPubView) {

        }

        @Override
        public void onBannerExpanded(MoPubView moPubView) {

        }

        @Override
        public void onBannerCollapsed(MoPubView moPubView) {

        }
    };

    private void loadStartAppBanner() {
        bannerStartApp = new Banner3D(this);
        bannerStartApp.setBannerListener(bannerStartAppListener);
        // Unlike the other two, the StartApp banner is added to the container at once, and
        // onReceiveAd does nothing.
        addAdView(bannerStartApp);
    }

    private BannerListener bannerStartAppListener = new BannerListener () {
        @Override
        public void onReceiveAd(View view) {

        }

        @Override
        public void onFailedToReceiveAd(View view) {
            // Moves on only when the list has more than one entry, as the other listeners do.
            if (bannerAdNetworks.length > 1) {
                loadNextBannerAdNetwork();
            }
        }

        @Override
        public void onClick(View view) {

        }
    };



    private void loadNextBannerAdNetwork() {
        // The index advances before the check, so after the last entry nothing more is tried and
        // the chain stops.
        currentBannerAdNetworkIndex ++;
        if (currentBannerAdNetworkIndex < bannerAdNetworks.length) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The previous network's banner is destroyed before the next one is created;
                    // runOnUiThread puts this view work on the main thread whichever thread calls
                    // it.
                    destroyBannerAd();
                    loadCurrentBannerAdNetwork();
                }
            };
            runOnUiThread(runnable);
        }
    }

    private void addAdView(final View view) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Replaces any earlier view, so only one banner is shown, centered in the
                // container.
                adContainer.removeAllViews();
                RelativeLayout.LayoutParams relativeParamsMax = new
                        RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                relativeParamsMax.addRule(RelativeLayout.CENTER_HORIZONTAL);
                relativeParamsMax.addRule(RelativeLayout.CENTER_VERTICAL);
                adContainer.addView(view, relativeParamsMax);
            }
        };
        runOnUiThread(runnable);
    }

    private void destroyBannerAd() {
        try {
            // The StartApp banner reference is only cleared, while MoPub and AdMob are destroyed;
            // each step has its own try so an exception in one does not stop the rest.
            if (bannerStartApp != null) {
                bannerStartApp = null;
            }
        } catch (Exception e) {}
        try {
            if (bannerMoPub != null) {
                bannerMoPub.destroy();
                bannerMoPub = null;
            }
        } catch (Exception e) {}
        try {
            if (bannerAdMob != null) {
                bannerAdMob.destroy();
                bannerAdMob = null;
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Banners are released after the framework's own teardown.
        destroyBannerAd();
    }

	@Override
	protected void onPause() {
	    // Only the AdMob banner is paused here, before super.onPause, and resumed before
	    // super.onResume.
	    if (bannerAdMob !=null) bannerAdMob.pause();

        super.onPause();

        closed = true;
	}

	@Override
	protected void onResume() {
        if (bannerAdMob !=null) bannerAdMob.resume();

        super.onResume();

		closed = false;

		// The keep-screen-on setting is applied by UIUtils on each resume.
		UIUtils.setKeepScreenOn(this);
	}

    @Override
    public void startActivity(Intent intent) {
        // Every activity started from here gets the app's enter animation, and finish below gets
        // its leave animation.
        super.startActivity(intent);
        NewsApplication.setEnterAnimation(this);
    }

    @Override
    public void finish() {
        super.finish();
        NewsApplication.setLeaveAnimation(this);
    }
}
