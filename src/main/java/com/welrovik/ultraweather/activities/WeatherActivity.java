/*
 * Hosts a swipeable pager of per-location weather pages. It fills the pager adapter with weather
 * model lists that it gets from a help service observable. At start it either refreshes (stored
 * list, then a network update) or, when offline, only reads the stored list. An empty result, or
 * one that holds only a primary location that is hidden, opens the add-location screen instead.
 * Child screens started with request code 128 return actions that reload, reselect or close. A
 * shared preference controls whether the primary location page is shown, and the free flavor swaps
 * the map button for banner areas.
 */
package com.welrovik.ultraweather.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.welrovik.ultralabtools.tasks.events.EventHandler;
import com.welrovik.ultraweather.BuildConfig;
import com.welrovik.ultraweather.R;
import com.welrovik.ultraweather.WeatherHelpService;
import com.welrovik.ultraweather.adapters.BackgroundChangeEvaluatorListener;
import com.welrovik.ultraweather.adapters.FixedSpeedScroller;
import com.welrovik.ultraweather.adapters.WeatherPagerAdapter;
import com.welrovik.ultraweather.fragments.WeatherFragment;
import com.welrovik.ultraweather.models.WeatherModel;
import com.welrovik.ultraweather.views.ViewPagerIndicator;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Registered as a preference listener in onActivityCreated and unregistered in onDestroy, so
 * preference changes are only seen while the activity is alive.
 */
public class WeatherActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @BindView(R.id.weather_view_pager)
    ViewPager weatherViewPager;
    @BindView(R.id.activity_weather)
    CoordinatorLayout activityWeather;
    @BindView(R.id.main_navigation)
    RelativeLayout mainNavigation;
    @BindView(R.id.main_progress)
    ProgressBar mainProgress;
    @BindView(R.id.weather_banner_view)
    BannerView appodealBanner;
    @BindView(R.id.weather_banner_pro)
    View bannerPro;
    @BindView(R.id.weather_pager_indicator)
    ViewPagerIndicator pagerIndicator;
    @BindView(R.id.main_map)
    View map;
    @BindView(R.id.weather_swipe_button)
    View swipe;

    /**
     * The three navigation buttons are enabled and disabled together while the pager is dragged,
     * through the ENABLED and DISABLE actions.
     */
    @BindViews({R.id.main_map, R.id.main_add, R.id.main_settings})
    List<View> navigationViews;

    @Override
    protected int getId() {
        return R.layout.activity_weather;
    }

    private WeatherPagerAdapter weatherPagerAdapter;
    private SharedPreferences preferences;

    /**
     * Built in onActivityCreated; fillAdapter calls its updateBackground after every adapter
     * update, so it must exist before any load delivers a list.
     */
    private BackgroundChangeEvaluatorListener evaluatorListener;
    /**
     * Holds every weather load subscription; disposing it in onDestroy cancels pending deliveries,
     * including ones still inside the 1500 ms delay, so they cannot reach the views afterwards.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    @Override
    protected void onActivityCreated(Bundle savedInstanceState) {
        EventHandler.event(EventHandler.Events.EVENT_TRACK_STATS, this, "");
        // Both the indeterminate and the determinate drawables are tinted, so the bar is white in
        // either mode.
        mainProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mainProgress.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        weatherPagerAdapter = new WeatherPagerAdapter(getFragmentManager());
        weatherViewPager.setAdapter(weatherPagerAdapter);
        pagerIndicator.setPager(weatherViewPager);
        // Keeps two pages alive on each side of the current one, so up to five fragments can exist
        // at once.
        weatherViewPager.setOffscreenPageLimit(2);
        tryToAddNewScroller();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(this);

        // Writes the default once so the key exists; because the listener is already registered,
        // this first write also reaches onSharedPreferenceChanged.
        if (!preferences.contains("prefs.settings.location.show.current")) {
            preferences.edit().putBoolean("prefs.settings.location.show.current", false).apply();
        }

        weatherViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Settling or idle means the drag is over: fade the bar back to full alpha and
                // enable the buttons only when the fade ends. While the user drags, dim to 0.3 and
                // disable at once, so the buttons cannot be tapped mid-swipe.
                if (state == ViewPager.SCROLL_STATE_SETTLING || state == ViewPager.SCROLL_STATE_IDLE) {
                    mainNavigation.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ButterKnife.apply(navigationViews, ENABLED);
                        }
                    }).start();
                } else {
                    mainNavigation.animate().alpha(0.3f).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            ButterKnife.apply(navigationViews, DISABLE);
                        }
                    }).start();
                }
            }
        });

        // Each background the listener computes is set on the root layout, so the whole screen
        // follows the swiped pages.
        evaluatorListener = new BackgroundChangeEvaluatorListener(weatherViewPager) {
            @Override
            public void backgroundChanged(Drawable background) {
                activityWeather.setBackground(background);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        };
        weatherViewPager.addOnPageChangeListener(evaluatorListener);
        // Online, a full update runs; offline, a message offers the system settings screen and
        // only the stored list is loaded. Position -1 means no page is selected after loading.
        if (hasInternetConnection()) {
            updateWeather(-1);
        } else {
            showMessageWithAction(getResources().getString(R.string.no_internet_connection), getString(R.string.action_settings), view -> startActivity(new Intent(Settings.ACTION_SETTINGS)));
            getWeather(-1);
        }
        initializeAds();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initializeAds() {
        // The free flavor shows the upgrade banner and hides the map button. The ad SDK is
        // initialised at once, but the banner is only shown, and its callbacks registered, 7000 ms
        // later on the main looper.
        if (BuildConfig.FLAVOR.equals("free")) {
            bannerPro.setVisibility(View.VISIBLE);
            map.setVisibility(View.GONE);
            Appodeal.setBannerViewId(R.id.weather_banner_view);
            Appodeal.disableLocationPermissionCheck();
            Appodeal.setLogLevel(com.appodeal.ads.utils.Log.LogLevel.verbose);
            Appodeal.initialize(this, "YOUR_APPODEAL_APP_KEY", Appodeal.BANNER_VIEW);
            new Handler(Looper.getMainLooper())
                    .postDelayed(() -> {
                        Appodeal.show(this, Appodeal.BANNER_VIEW);
                        Appodeal.setBannerCallbacks(new BannerCallbacks() {
                            @Override
                            public void onBannerLoaded(final int height, final boolean isPrecache) {
                                Log.i(TAG, "Banner loaded");
                                appodealBanner.setVisibility(View.VISIBLE);
                                // When an ad loads, the upgrade banner shrinks to zero scale over
                                // 300 ms and is then removed, leaving the ad banner in its place.
                                if (bannerPro.getVisibility() == View.VISIBLE) {
                                    bannerPro.animate()
                                            .scaleX(0f)
                                            .scaleY(0f)
                                            .setDuration(300)
                                            .withEndAction(() -> {
                                                bannerPro.setVisibility(View.GONE);
                                                appodealBanner.setVisibility(View.VISIBLE);
                                            })
                                            .setInterpolator(new FastOutLinearInInterpolator())
                                            .start();
                                }
                            }

                            @Override
                            public void onBannerFailedToLoad() {
                                // A failed load asks for the banner again and registers these same
                                // callbacks again, so failures keep retrying through this method.
                                Appodeal.show(WeatherActivity.this, Appodeal.BANNER_VIEW);
                                Appodeal.setBannerCallbacks(this);
                                Log.i(TAG, "Filed load banner");
                            }

                            @Override
                            public void onBannerShown() {
                                Log.i(TAG, "Banner shown");
                            }

                            @Override
                            public void onBannerClicked() {
                                Log.i(TAG, "Banner clicked");
                            }
                        });
                    }, 7000);
        } else {
            // In other flavors both banner areas are removed and the map button is shown.
            appodealBanner.setVisibility(View.GONE);
            bannerPro.setVisibility(View.GONE);
            map.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View getRootView() {
        return activityWeather;
    }

    @Override
    protected int getFragmentContainer() {
        // Returns 0 because this screen places no fragment in a container of its own; its pages
        // live in the pager.
        return 0;
    }

    @Override
    protected void onInternetConnectionChanged(boolean hasInternet) {
    }

    /**
     * The service single becomes an observable whose concat emits the stored list first and then
     * the updated list, so the subscriber can run twice. doOnComplete sits before delay, so the
     * progress bar hides as soon as upstream completes, while each list arrives 1500 ms later on
     * the main thread.
     */
    private void updateWeather(int position) {
        loads.add(getServiceObservable()
                .toObservable()
                .flatMap(singleService -> Observable.concat(singleService.getWeathersObservable(), singleService.updateWeatherObservable()))
                .doOnSubscribe(disposable -> {
                    mainProgress.setVisibility(View.VISIBLE);
                    mainNavigation.setVisibility(View.GONE);
                })
                .doOnComplete(() -> {
                    mainProgress.setVisibility(View.GONE);
                    mainNavigation.setVisibility(View.VISIBLE);
                })
                .delay(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(weatherModels -> {
                    // Opens the add screen when the list is empty, or when its only entry is a
                    // primary location with no data while the preference hides it. Example: one
                    // primary model, hasData false, preference false: add screen. With preference
                    // true, fillAdapter runs.
                    if (weatherModels.isEmpty() || (weatherModels.size() == 1 && weatherModels.get(0).isPrimaryLocation() && !weatherModels.get(0).hasData() && !showPrimaryLocation())) {
                        addLocation();
                    } else {
                        fillAdapter(weatherModels, position);
                    }
                }, throwable -> {
                    mainProgress.setVisibility(View.GONE);
                    mainNavigation.setVisibility(View.VISIBLE);
                    // The retry action repeats the same load with the same target position.
                    showMessageWithAction(getString(R.string.error_update_weather),
                            getString(R.string.action_retry),
                            view -> updateWeather(position));
                    throwable.printStackTrace();
                }));
    }

    /**
     * Reads only the stored list, with no network update; any error just restores the progress bar
     * and navigation, with no message.
     */
    private void getWeather(int position) {
        loads.add(getServiceObservable()
                .toObservable()
                .flatMap(WeatherHelpService::getWeathersObservable)
                .doOnSubscribe(disposable -> {
                    mainProgress.setVisibility(View.VISIBLE);
                    mainNavigation.setVisibility(View.GONE);
                })
                .doOnComplete(() -> {
                    mainProgress.setVisibility(View.GONE);
                    mainNavigation.setVisibility(View.VISIBLE);
                })
                .delay(1500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(weatherModels -> {
                    // Unlike updateWeather, there is no hasData check here: a lone primary
                    // location that is hidden always leads to the add screen.
                    if (weatherModels.isEmpty() || (weatherModels.size() == 1 && weatherModels.get(0).isPrimaryLocation() && !showPrimaryLocation())) {
                        addLocation();
                    } else {
                        fillAdapter(weatherModels, position);
                    }
                }, throwable -> {
                    mainProgress.setVisibility(View.GONE);
                    mainNavigation.setVisibility(View.VISIBLE);
                }));
    }

    @Override
    protected void onDestroy() {
        // Stops preference callbacks and pending loads before the base class tears down the
        // activity.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        loads.dispose();
        super.onDestroy();
    }

    private boolean showPrimaryLocation() {
        return preferences.getBoolean("prefs.settings.location.show.current", false);
    }

    // Swaps the pager's private scroller through reflection to control the page scroll speed
    private void tryToAddNewScroller() {
        // Any failure is caught and ignored, which leaves the pager's own scroller in place.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(weatherViewPager, new FixedSpeedScroller(this));
        } catch (Throwable e) {
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only this key matters: the indicator's primary-drawable flag follows the preference as
        // soon as it changes.
        if (key.equals("prefs.settings.location.show.current")) {
            pagerIndicator.setUsePrimaryDrawable(showPrimaryLocation());
        }
    }

    /**
     * Keeps every non-primary model, and primary ones only while the preference is on. Example:
     * [primary, A, B] with the preference off gives [A, B] and the indicator flag false; with it
     * on, all three are kept and the flag is true because the first entry is primary.
     */
    private void fillAdapter(List<WeatherModel> weatherModels, int position) {
        List<WeatherModel> addedList = new ArrayList<>();

        for (WeatherModel model : weatherModels) {
            if (!model.isPrimaryLocation() || showPrimaryLocation()) {
                addedList.add(model);
            }
        }
        if (!addedList.isEmpty() && showPrimaryLocation())
            pagerIndicator.setUsePrimaryDrawable(addedList.get(0).isPrimaryLocation());
        else
            pagerIndicator.setUsePrimaryDrawable(false);

        // The swipe hint appears only on the first fill, when the adapter was still empty, in the
        // free flavor, and only if at least one page will be added.
        if (weatherPagerAdapter.getCount() == 0 && !addedList.isEmpty() && BuildConfig.FLAVOR.equals("free")) {
            swipe.setVisibility(View.VISIBLE);
        }

        weatherPagerAdapter.update(addedList);
        // A negative position leaves the selection to the adapter; otherwise the pager scrolls to
        // it smoothly, 500 ms after the update.
        if (position >= 0) {
            weatherViewPager.postDelayed(() -> weatherViewPager.setCurrentItem(position, true), 500);
        }
        // The background is recomputed and the widget refreshed after every fill, for both stored
        // and updated lists.
        evaluatorListener.updateBackground();
        updateWidget();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with an action and request code 128 is handled; a missing position
        // extra becomes -1. Update and refresh return because their own loads restore the progress
        // bar and navigation. Select jumps without animation and falls through to restore them, as
        // do unknown actions and every other result.
        if (resultCode == Activity.RESULT_OK && data != null && data.getAction() != null)
            if (requestCode == 128) {
                int position = data.getIntExtra("extra.current.item", -1);
                switch (data.getAction()) {
                    case "action.update.weather":
                        updateWeather(position);
                        return;
                    case "action.refresh.weather":
                        getWeather(position);
                        return;
                    case "action.select.item":
                        if (position >= 0)
                            weatherViewPager.setCurrentItem(position, false);
                        break;
                    case "action.force.finish":
                        finish();
                        return;
                }
                ButterKnife.apply(mainProgress, GONE);
                ButterKnife.apply(mainNavigation, VISIBLE);
            } else {
                ButterKnife.apply(mainProgress, GONE);
                ButterKnife.apply(mainNavigation, VISIBLE);
            }
        else {
            ButterKnife.apply(mainProgress, GONE);
            ButterKnife.apply(mainNavigation, VISIBLE);
        }
    }

    @OnClick(R.id.main_add)
    public void addLocation() {
        // Both child screens use request code 128, so their results go through the same handling
        // in onActivityResult.
        startActivityForResult(new Intent(this, SettingsAddLocationActivity.class), 128);
    }

    @OnClick(R.id.main_settings)
    public void openSettings() {
        startActivityForResult(new Intent(this, SettingsActivity.class), 128);
    }

    @OnClick(R.id.main_map)
    public void openMap() {
        // The map receives the model of the page shown now, under the same extra key the child
        // screens use for positions.
        int currentItem = weatherViewPager.getCurrentItem();
        WeatherModel weatherModel = weatherPagerAdapter.getModel(currentItem);
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("extra.current.item", weatherModel);
        startActivity(intent);
    }

    @OnClick(R.id.main_fab_expand)
    public void expandFragment() {
        // Expands the current page's fragment only when the adapter returns one for that index;
        // otherwise the click does nothing.
        WeatherFragment currentFragment = weatherPagerAdapter.get(weatherViewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.expand();
        }
    }

    @OnClick(R.id.weather_banner_pro)
    public void getPro() {
        // A referrer query is added to the store id. The store app scheme is tried first, then the
        // web store page; if both fail, the click does nothing.
        String appPackageName = "com.welrovik.uwpro";
        appPackageName += "&referrer=utm_source%3Dpass%2520from%2520free%2520app";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (Throwable e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (Throwable e1) {
            }
        }
    }

    /**
     * Does nothing if the hint is already hidden or its view animation has started; otherwise it
     * shrinks to zero over 100 ms and is then removed from the layout.
     */
    public void hideSwipeButton() {
        if (swipe.getVisibility() != View.VISIBLE)
            return;
        if (swipe.getAnimation() != null && swipe.getAnimation().hasStarted())
            return;

        swipe.animate().scaleX(0f).scaleY(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                swipe.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Actions passed to ButterKnife.apply, for the navigation list and for single views in
     * onActivityResult.
     */
    private ButterKnife.Action<View> DISABLE = (view, index) -> {
        view.setEnabled(false);
    };

    private ButterKnife.Action<View> ENABLED = (view, index) -> {
        view.setEnabled(true);
    };

    private ButterKnife.Action<View> VISIBLE = (view, index) -> {
        view.setVisibility(View.VISIBLE);
    };

    private ButterKnife.Action<View> GONE = (view, index) -> {
        view.setVisibility(View.GONE);
    };
}
