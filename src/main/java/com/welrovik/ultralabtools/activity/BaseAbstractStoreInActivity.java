/*
 * Shows one store pack as a list of detail items with an optional header and a bottom action bar,
 * and runs buying, downloading or a custom action for that pack. onCreate calls initialize to bind
 * views through ids that subclasses supply. It then finds the StoreModel, either in the service's
 * full store list by a forced product id or in intent extras, and calls updateData. updateData
 * fetches installed packs and detail data: listConsumer fills both adapters and calls
 * configureActionView, and throwableConsumer schedules a retry. onClick routes taps to buyPack,
 * buyOffer, doAction or download, and a finished download is reported back with setResult and a
 * refresh action.
 */
package com.welrovik.ultralabtools.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.welrovik.ultralabtools.R;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInAdapter;
import com.welrovik.ultralabtools.adapters.BaseAbstractStoreInListAdapter;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;
import com.welrovik.ultralabtools.services.BaseAbstractService;
import com.welrovik.ultralabtools.services.BaseImageService;
import com.welrovik.ultralabtools.tasks.events.EventHandler;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements View.OnClickListener so configureActionView can register this activity on several
 * buttons; onClick tells them apart by comparing view ids with the subclass id getters.
 */
public abstract class BaseAbstractStoreInActivity extends BaseAbstractActivity implements View.OnClickListener {

    /**
     * Length in milliseconds of the offer bar slide and the pack list panel slide.
     */
    public static final int DURATION = 300;
    /**
     * Sent back with RESULT_OK from onDownloadFinish in download, so the calling screen gets the
     * refresh-filters action after any download completes.
     */
    private Intent resultIntent = new Intent().setAction("action.refresh.filters");

    protected BaseAbstractStoreInAdapter adapter;
    protected StoreModel storeModel;
    protected List<StoreModel> packLists;
    protected RecyclerView list;
    protected View progress;
    protected TextView title;

    protected ProgressDialog progressDialog;
    private TextView downloadButtonTitle;
    protected View downloadButton;
    private TextView offerDescription;
    private TextView actionButton;
    private TextView offerAction;
    protected View offerView;
    protected View actionView;

    /**
     * Set in updateData's service callback; isDownloaded reads it, so it has no value until that
     * callback has run.
     */
    protected List<String> installedPacks;
    /**
     * Holds either the detail subscription or the retry timer from throwableConsumer, whichever
     * was set last; onDestroy disposes it.
     */
    private Disposable detailDisposable;
    /**
     * Stays null until the first successful detail load; download then passes 0 as the item count,
     * and the first showProgress call reads its size.
     */
    protected List<StoreDetailModel> storeDetailList;
    protected View closeOffer;
    protected View footer;
    protected View header;


    /**
     * Runs on each successful detail load: fills the optional header, hides the spinner, loads the
     * main list and the full-list panel, then sets up the action bar.
     */
    private Consumer<List<StoreDetailModel>> listConsumer = result -> {
        storeDetailList = result;
        if (header != null) {
            // A -1 id from getHeaderTitleId or getHeaderDescription skips that text; a null title
            // or description is shown as an empty string, otherwise uppercased.
            if (-1 != getHeaderTitleId()) {
                ((TextView)header.findViewById(getHeaderTitleId())).setText(storeModel.getPackTitle() != null ? storeModel.getPackTitle().toUpperCase() : "");
            }
            if (-1 != getHeaderDescription()) {
                ((TextView)header.findViewById(getHeaderDescription())).setText(storeModel.getPackDescription() != null ? storeModel.getPackDescription().toUpperCase() : "");
            }
            // The header image id is not checked for -1, so a subclass that returns a header
            // layout must also return a real image id in it.
            Glide.with(this).load(storeModel.getPackPreview()).into((ImageView)header.findViewById(getHeaderImageId()));
            adapter.setHeader(header, true);
        }
        progress.setVisibility(View.GONE);
        // When any item is flagged isVsco, only those items go in the main list and the footer
        // opens the full panel. Example: 10 items with 3 flagged gives a main list of 3 plus the
        // footer; with none flagged, all 10 are shown and no footer is set.
        List<StoreDetailModel> vscoList = new ArrayList<>();
        for (StoreDetailModel m: result) {
            if (m.isVsco()) {
                vscoList.add(m);
            }
        }
        if (!vscoList.isEmpty()) {
            adapter.setFooter(footer);
        }
        adapter.addAll(!vscoList.isEmpty() ? vscoList : result);
        list.setAdapter(adapter);

        // The slide-up panel receives every item, whatever the isVsco filter kept in the main
        // list.
        this.storeInListAdapter.addAll(storeDetailList);
        // The bottom bar is set up only after details arrive, so until then it keeps its layout
        // state and has no listeners from this class.
        configureActionView();
    };

    /**
     * Adapter for the full-item panel that openList and closeList slide in and out; it is bound in
     * initialize.
     */
    protected BaseAbstractStoreInListAdapter storeInListAdapter;
    protected View storeInListView;
    protected View storeInListClose;

    /**
     * Left empty, so no purchase is reported from this activity.
     */
    @Override
    protected void trackPurchase(String sku, float price) {
    }

    // On failure, retry loading the pack details after 10 seconds
    private Consumer<Throwable> throwableConsumer = throwable -> {
        throwable.printStackTrace();
        // The user sees this message on each failed load, followed by the delayed retry.
        showMessage("Can't get filters information");
        // A failure schedules another updateData call after 10 seconds on the main thread. This
        // repeats on every failure; the timer is kept as the current load, so onDestroy stops it.
        detailDisposable = Flowable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(tick -> updateData(storeModel.getProductId()));
    };

    @Override
    protected int getFragmentContainer() {
        // Returns 0 in place of a container id.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize has to run first because both branches below write to title and
        // storeInListView, which it binds.
        initialize();
        // With a forced product id, the whole store list is fetched and the first pack whose id
        // matches case-insensitively is used. If there is no match or the fetch fails,
        // onBackPressed runs, and it finishes the activity unless the list panel is visible.
        if (getIntent().hasExtra("bundle.force.product.id")) {
            requestService(new BaseAbstractService.Requester<BaseImageService>() {
                @Override
                public void requestService(BaseImageService service) {
                    service.getStoreData()
                            .subscribe(storeModels -> {
                                // The full list is stored before the match is looked for, so
                                // downloadAllPacks can later see every pack.
                                packLists = storeModels;
                                for (StoreModel s : storeModels) {
                                    if (s.getProductId().equalsIgnoreCase(getIntent().getStringExtra("bundle.force.product.id"))) {
                                        storeModel = s;
                                        updateData(storeModel.getProductId());
                                        title.setText(storeModel.getPackTitle().toUpperCase());
                                        ((TextView)storeInListView.findViewById(getStoreInListTitle())).setText(storeModel.getPackTitle());
                                        EventHandler.event(EventHandler.Events.EVENT_PACK_OPEN, BaseAbstractStoreInActivity.this,storeModel.getProductId());
                                        return;
                                    }
                                }
                                onBackPressed();
                            }, throwable -> onBackPressed());
                }
            });
        } else {
            // Without a forced id, the pack and the full pack list come from intent extras. A null
            // pack leaves only the bare layout: no load, no title and no open event.
            storeModel = getIntent().getParcelableExtra("bundle.filter");
            if (storeModel != null) {
                packLists = getIntent().getParcelableArrayListExtra("bundle.pack.list");
                updateData(storeModel.getProductId());
                title.setText(storeModel.getPackTitle().toUpperCase());
                ((TextView)storeInListView.findViewById(getStoreInListTitle())).setText(storeModel.getPackTitle());
                EventHandler.event(EventHandler.Events.EVENT_PACK_OPEN, this,storeModel.getProductId());
            }
        }
    }

    private void initialize() {
        // Binds every view through ids from the subclass, so each getter must return an id that
        // exists in the activity's layout.
        list = (RecyclerView) findViewById(getListId());
        adapter = getAdapter();
        // The empty adapter is attached now, and listConsumer attaches it again after filling it.
        list.setAdapter(adapter);

        progress = findViewById(getProgressId());
        title = (TextView) findViewById(getTitleId());
        findViewById(getBackButtonId()).setOnClickListener(v -> onBackPressed());

        closeOffer = findViewById(getCloseOfferButtonId());

        downloadButtonTitle = (TextView) findViewById(getDownloadButtonTitleId());
        downloadButton = findViewById(getDownloadButtonId());

        offerDescription = (TextView) findViewById(getOfferDescriptionId());
        actionButton = (TextView) findViewById(getActionButtonId());
        offerAction = (TextView) findViewById(getOfferActionId());
        offerView = findViewById(getOfferViewId());
        actionView = findViewById(getActionViewId());
        // measure(0, 0) measures with an UNSPECIFIED spec, so getMeasuredHeight already has a
        // value for the offer slide before the first layout pass.
        actionView.measure(0, 0);

        storeInListView = findViewById(getStoreInListViewId());
        // Measured for the same reason, so closeList has a height to slide the panel by.
        storeInListView.measure(0, 0);
        storeInListAdapter = getListAdapter();
        ((RecyclerView)storeInListView.findViewById(getStoreInListId())).setAdapter(storeInListAdapter);
        storeInListClose = storeInListView.findViewById(getCloseStoreInListButton());
        storeInListClose.setOnClickListener(v -> closeList());
        // A header id of -1 leaves header null, and listConsumer then skips all header setup. The
        // footer layout is always inflated, so getFooterViewId must return a real layout.
        header = getHeaderViewId() == -1 ? null : LayoutInflater.from(this).inflate(getHeaderViewId(), null);
        footer = LayoutInflater.from(this).inflate(getFooterViewId(), null);
        // listConsumer adds this footer only when flagged items exist, and tapping it opens the
        // full panel.
        footer.setOnClickListener(v -> openList());
    }

    @Override
    public void onBackPressed() {
        // Back closes the open item panel first and finishes the activity only when the panel is
        // not visible.
        if (storeInListView.getVisibility() == View.VISIBLE) {
            closeList();
        } else {
            finish();
        }
    }

    /**
     * Empty hook that updateData calls with the service before it fetches data, so a subclass can
     * override it to use the service.
     */
    public void onServiceRequested(BaseAbstractService service) {

    }

    private void configureActionView() {
        // The download button is made visible for every pack type, including DOWNLOADED and
        // DOWNLOADING.
        downloadButton.setVisibility(View.VISIBLE);
        switch (storeModel.getType()) {
            // ACTION, PURCHASED and FREE all hide the offer view and route the download title to
            // onClick, which then picks doAction or download by type.
            case ACTION:
                offerView.setVisibility(View.GONE);
                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            case PURCHASED:
            case FREE:
                offerView.setVisibility(View.GONE);
                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            // PAID fills the slide-up offer bar: buy text, uppercased offer description (empty
            // when null) and offer title ("BUY OFFER" when null), and also registers the
            // close-offer button.
            case PAID:
                actionButton.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                String offerDescription = storeModel.getOfferDescription();
                this.offerDescription.setText(offerDescription == null ? "" : offerDescription.toUpperCase());

                String offerTitle = storeModel.getOfferTitle();
                offerAction.setText(offerTitle == null ? "BUY OFFER" : offerTitle.toUpperCase());

                actionButton.setOnClickListener(this);
                offerAction.setOnClickListener(this);
                closeOffer.setOnClickListener(this);

                downloadButtonTitle.setText(storeModel.getDownloadButtonTitle().toUpperCase());
                downloadButtonTitle.setOnClickListener(this);
                break;
            // DOWNLOADED and DOWNLOADING only change the label and add no click listener here.
            case DOWNLOADED:
                downloadButtonTitle.setText(getResources().getString(R.string.downloaded));
                break;
            case DOWNLOADING:
                downloadButtonTitle.setText(getResources().getString(R.string.downloading));
                break;
        }
    }

    protected boolean isDownloaded() {
        // Matches by pack title, not by product id, against the list fetched in updateData.
        return installedPacks.contains(storeModel.getPackTitle());
    }

    /**
     * Slides actionView up from getFromYDelta to its laid-out place and makes it visible when the
     * slide starts. Example: a measured actionView of 300 px and download button of 100 px start
     * it 200 px lower.
     */
    protected void showOffer() {
        // Clearing first stops a running hide animation, so its end callback cannot set GONE after
        // this show begins.
        actionView.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, getFromYDelta(), 0);
        animation.setDuration(DURATION);
        animation.setInterpolator(new LinearOutSlowInInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                actionView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        actionView.startAnimation(animation);
    }

    /**
     * getFromYDelta and getToYDelta give the same value, so hideOffer slides the bar back to
     * exactly where showOffer started it.
     */
    protected int getFromYDelta() {
        return actionView.getMeasuredHeight() - downloadButton.getMeasuredHeight();
    }

    /**
     * Slides actionView down by getToYDelta and sets it GONE only when the slide ends, so the bar
     * stays visible while moving.
     */
    protected void hideOffer() {
        actionView.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, getToYDelta());
        animation.setDuration(DURATION);
        animation.setInterpolator(new FastOutSlowInInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                actionView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        actionView.startAnimation(animation);
    }

    protected int getToYDelta() {
        return actionView.getMeasuredHeight() - downloadButton.getMeasuredHeight();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops both a pending detail load and a pending retry timer, so no callback
        // touches views after destroy.
        if (detailDisposable != null) {
            detailDisposable.dispose();
        }
        // The close event is sent only when a pack was resolved, matching the open event sent in
        // onCreate.
        if (storeModel != null) {
            EventHandler.event(EventHandler.Events.EVENT_PACK_CLOSE, this, storeModel.getProductId());
        }
    }

    protected void updateData(final String productId) {
        requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override
            public void requestService(BaseImageService service) {
                onServiceRequested(service);
                // installedPacks is set before the detail subscription, so it is ready by the time
                // listConsumer runs.
                installedPacks = service.getInstalledPacks();
                // Results go to listConsumer and errors to throwableConsumer, whose retry calls
                // this method again with the current pack id.
                detailDisposable = service.getStoreDetailData(productId).subscribe(listConsumer, throwableConsumer);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The connection check comes first, so every button handled here does nothing but show a
        // message while offline.
        if (!hasInternetConnection()) {
            showMessage(getResources().getString(R.string.no_internet_connection));
            return;
        }
        int id = v.getId();
        if (id == getActionButtonId()) {
            buyPack();
        } else if (id == getOfferActionId()) {
            buyOffer();
        } else if (id == getDownloadButtonTitleId()) {
            // For the download title the pack type picks the action: ACTION opens the action
            // dialog, PURCHASED and FREE download this one pack, and PAID shows the offer bar when
            // an offer product exists, otherwise buys the pack. Other types do nothing.
            List<String> packQueue = new ArrayList<>();
            packQueue.add(storeModel.getProductId());
            switch (storeModel.getType()) {
                case ACTION:
                    doAction();
                    break;
                case PURCHASED:
                    download(packQueue);
                    break;
                case FREE:
                    download(packQueue);
                    break;
                case PAID:
                    if (storeModel.getOfferProductId() != null) {
                        showOffer();
                    } else {
                        buyPack();
                    }
                    break;
            }
        } else if (id == getCloseOfferButtonId()) {
            hideOffer();
        }
    }

    /**
     * Buys the offer product at a price parsed from the offer title, then offers to download every
     * paid pack.
     */
    private void buyOffer() {
        if (storeModel.getOfferProductId() != null) {
            String offerTitle = storeModel.getOfferTitle();
            if (offerTitle == null) {
                // A null title parses as 0.0.
                offerTitle = "0.0";
            }
            float offerPrice = 0f;
            try {
                // keep only the numeric price from the offer title
                offerPrice = Float.valueOf(offerTitle.replaceAll("[^\\d.]+|\\.(?!\\d)", ""));
            } catch (Throwable t) {
            }
            // A null sku means nothing was bought and is ignored; a non-null sku sends the
            // purchase event and asks whether to download all paid packs.
            boughtItem(storeModel.getOfferProductId(), offerPrice).subscribe(sku -> {
                if (sku != null) {
                    requestService(new BaseAbstractService.Requester<BaseImageService>() {
                        @Override
                        public void requestService(BaseImageService service) {
                        }
                    });
                    EventHandler.event(EventHandler.Events.EVENT_OFFER_BUYED, this, storeModel.getOfferProductId());
                    new MaterialDialog.Builder(this)
                            .theme(getDialogTheme())
                            .contentColorRes(getDialogTheme() == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                            .content("Download all purchased packs?")
                            .titleColorRes(getDialogTheme() == Theme.LIGHT ? R.color.mpd_text_light : R.color.mpd_text_dark)
                            .title("Purchase action")
                            .positiveText("Download")
                            .onPositive((dialog, which) -> {
                                downloadAllPacks();
                            })
                            .negativeText(storeModel.getActionCancelButtonTitle())
                            .onNegative((dialog, which) -> {
                                dialog.dismiss();
                            })
                            .show();
                }
            }, throwable -> {
                showMessage("Error when buying a item");
            });

        } else {
            showMessage("Error when buying offers");
        }
    }

    /**
     * Collects the product ids of every PAID pack in packLists and queues them in one download
     * call.
     */
    private void downloadAllPacks() {
        List<String> packQueue = new ArrayList<>();
        for (StoreModel m : packLists) {
            if (m.getType() == StoreModel.Type.PAID && m.getType() != StoreModel.Type.DOWNLOADED) {
                packQueue.add(m.getProductId());
            }
        }
        download(packQueue);
    }

    public void download(List<String> packQueue) {
        requestService(new BaseAbstractService.Requester<BaseImageService>() {
            @Override
            public void requestService(BaseImageService service) {
                // The size argument is the number of loaded detail items, or 0 before details
                // arrive.
                service.download(BaseAbstractStoreInActivity.this, packQueue, true, getDialogTheme(), storeDetailList == null ? 0 : storeDetailList.size(), new BaseImageService.FiltersDownloadListener() {

                    @Override
                    public void onPackDownloaded(String productId) {
                        // Only a finish for the pack on screen changes this screen: the offer
                        // closes, and the button is relabelled and disabled so it cannot start
                        // another download.
                        if (storeModel.getProductId().equalsIgnoreCase(productId)) {
                            hideOffer();
                            try {
                                downloadButtonTitle.setText(getResources().getString(R.string.downloaded));
                            } catch (Throwable t) {
                            }
                            downloadButtonTitle.setOnClickListener(null);
                            downloadButtonTitle.setClickable(false);
                            downloadButtonTitle.setEnabled(false);
                            offerView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFilterDownloaded(StoreDetailModel model) {

                    }

                    @Override
                    public void onDownloadError(String message) {
                        showMessage(message);
                    }

                    @Override
                    public void onDownloadFinish() {
                        // Sets the result but does not finish, so the caller gets RESULT_OK and
                        // the refresh action once the user leaves.
                        setResult(RESULT_OK, resultIntent);
                    }

                    @Override
                    public void onCancel() {
                        showMessage("Canceled");
                    }
                });
            }
        });

    }

    /**
     * Shows a confirm dialog. On submit, getDisplayPackPrice, uppercased, is used as a keyword:
     * FOLLOW opens the pack's action URL, and FEEDBACK and REVIEW open this app's store page. Any
     * other value does nothing.
     */
    public void doAction() {
        new AlertDialog.Builder(this)
                .setMessage(storeModel.getActionMessage())
                .setTitle(storeModel.getActionTitle())
                .setPositiveButton(storeModel.getActionSubmitButtonTitle(), (dialog, which) -> {
                    String action = storeModel.getDisplayPackPrice().toUpperCase();
                    if (action.equalsIgnoreCase("FOLLOW")) {
                        Intent follow = new Intent(Intent.ACTION_VIEW);
                        try {
                            // If parsing or starting fails, for example when no app handles the
                            // URL, a fixed profile URL is tried once, and a second failure is
                            // ignored.
                            follow.setData(Uri.parse(storeModel.getActionUrl()));
                            startActivityForResult(follow, 4);
                        } catch (Exception e) {
                            follow.setData(Uri.parse("https://www.instagram.com/example_account/"));
                            try {
                                startActivityForResult(follow, 4);
                            } catch (Throwable t) {
                            }
                        }
                    } else if (action.equalsIgnoreCase("FEEDBACK")) {
                        Intent feedback = new Intent(Intent.ACTION_VIEW);
                        try {
                            // The market: scheme is tried first; if no app handles it, the same
                            // page is opened over https.
                            feedback.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivityForResult(feedback, 8);
                        } catch (Exception e) {
                            feedback.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            try {
                                startActivityForResult(feedback, 8);
                            } catch (Throwable t) {
                            }
                        }
                    } else if (action.equalsIgnoreCase("REVIEW")) {
                        Intent review = new Intent(Intent.ACTION_VIEW);
                        try {
                            review.setData(Uri.parse("market://details?id=" + getPackageName()));
                            startActivityForResult(review, 8);
                        } catch (Exception e) {
                            review.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                            try {
                                startActivityForResult(review, 8);
                            } catch (Throwable t) {
                            }
                        }
                    }

                })
                .setNegativeButton(storeModel.getActionCancelButtonTitle(), (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    public void buyPack() {
        // Buys at the model's pack price; a non-null sku sends the purchase event and downloads
        // only this pack, and a null sku is ignored.
        boughtItem(storeModel.getProductId(), storeModel.getPackPrice()).subscribe(sku -> {
            if (sku != null) {
                EventHandler.event(EventHandler.Events.EVENT_PACK_BUYED, this, storeModel.getProductId());
                List<String> packQueue = new ArrayList<>();
                packQueue.add(storeModel.getProductId());
                download(packQueue);
            }
        }, throwable -> {
            showMessage("Error when buying a item");
        });
    }

    /**
     * The first call only creates the dialog, with its maximum set to the number of loaded detail
     * items, so details must have loaded. It shows the dialog only if show is set and applies no
     * progress value. Later calls use 0 for indeterminate and any other value as the position.
     */
    public void showProgress(boolean show, int progress) {
        if (progressDialog != null) {
            if (show) {
                if (progress == 0) {
                    progressDialog.setIndeterminate(true);
                } else {
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgress(progress);
                }
                progressDialog.show();
            } else {
                // Cancel hides the dialog but keeps it, so later calls reuse it with the same
                // maximum.
                progressDialog.cancel();
            }
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Downloading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(storeDetailList.size());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            if (show) {
                progressDialog.show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 4 and 8 come from doAction. Returning from the opened page downloads the
        // current pack, and resultCode is not checked.
        switch (requestCode) {
            case 4:
            case 8:
                if (storeModel != null) {
                    List<String> packQueue = new ArrayList<>();
                    packQueue.add(storeModel.getProductId());
                    download(packQueue);
                }
                break;
        }
    }

    @Override
    public void showProgress(boolean show) {
        // The one-argument form always shows the indeterminate state.
        showProgress(show, 0);
    }

    protected void openList() {
        // Starts the panel one screen height minus the action button's height down, then slides it
        // to 0. Example: a 1920 px screen and a 144 px button start it at 1776 px.
        int delta = getResources().getDisplayMetrics().heightPixels - actionButton.getHeight();
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, delta, 0);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(storeInListView, valuesHolder);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The panel becomes visible at the start of the slide and its close button fades
                // in over 200 ms.
                storeInListView.setVisibility(View.VISIBLE);
                storeInListClose.animate().alpha(1).setDuration(200).start();
            }
        });
        animator.start();
    }

    protected void closeList() {
        // Slides the panel down by its measured height from initialize, fades the close button
        // out, and hides the panel only after the slide ends.
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, storeInListView.getMeasuredHeight());
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(storeInListView, valuesHolder);
        animator.setDuration(DURATION);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                storeInListClose.animate().alpha(0).setDuration(200).start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                storeInListView.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    protected Theme getDialogTheme() {
        // The default LIGHT theme also picks the light text colours in the buyOffer dialog;
        // subclasses override it to change both.
        return Theme.LIGHT;
    }

    protected abstract int getFooterViewId();

    protected abstract int getListId();

    protected abstract int getProgressId();

    protected abstract int getTitleId();

    protected abstract int getBackButtonId();

    protected abstract int getDownloadButtonId();

    protected abstract int getActionButtonId();

    protected abstract BaseAbstractStoreInAdapter getAdapter();

    /**
     * Must emit the purchased sku: a non-null value counts as bought, null is ignored, and an
     * error shows a failure message.
     */
    protected abstract Flowable<String> boughtItem(String productId, float price);

    protected abstract BaseAbstractStoreInListAdapter getListAdapter();

    protected abstract int getCloseStoreInListButton();

    protected abstract int getStoreInListViewId();

    protected abstract int getStoreInListId();

    protected abstract int getActionViewId();

    protected abstract int getOfferViewId();

    protected abstract int getDownloadButtonTitleId();

    protected abstract int getOfferDescriptionId();

    protected abstract int getCloseOfferButtonId();

    protected abstract int getOfferActionId();

    protected abstract int getStoreInListTitle();

    /**
     * Returning -1 means no header; initialize then leaves header null.
     */
    protected abstract int getHeaderViewId();

    /**
     * Returning -1 skips the header title text.
     */
    protected abstract int getHeaderTitleId();

    /**
     * Returning -1 skips the header description text.
     */
    protected abstract int getHeaderDescription();

    protected abstract int getHeaderImageId();

}
