/*
 * Reads a JSON store feed through plain URL streams, turns it into store models, and downloads the
 * chosen packs into app storage and the database. The feed reads go through fetch, which runs the
 * work on the IO scheduler and delivers a single result on the main thread. download builds its
 * own stream, which emits each filter as its file lands and each product id once its pack is
 * stored. Every URL read goes through copy, using the static store address, which must be set
 * before any feed or download call.
 */
package com.welrovik.ultralabtools.services;

import android.net.Uri;

import com.activeandroid.query.Select;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.welrovik.ultralabtools.activity.BaseAbstractStoreInActivity;
import com.welrovik.ultralabtools.models.FilterModel;
import com.welrovik.ultralabtools.models.FiltersPackModel;
import com.welrovik.ultralabtools.models.StoreDetailModel;
import com.welrovik.ultralabtools.models.StoreModel;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The image apps' service: the filter store's feed and the download of its packs into the app's
 * files and database.
 */
public class BaseImageService extends BaseAbstractService {

    /**
     * Shared by every instance; it is read when each request runs on the IO thread, not when the
     * Flowable is built.
     */
    private static String storeUrl;

    /**
     * The store feed's address: it answers the pack list, and {@code <url>/<productId>} a pack's
     * details.
     */
    public static void setStoreUrl(String url) {
        storeUrl = url;
    }

    /**
     * The store's packs; one whose title is installed comes as DOWNLOADED.
     */
    public Flowable<List<StoreModel>> getStoreData() {
        return fetch(() -> {
            List<String> installed = getInstalledPacks();
            // A response without a "Packs" array throws JSONException, which is delivered as
            // onError.
            JSONArray packs = new JSONObject(read(storeUrl)).getJSONArray("Packs");
            List<StoreModel> result = new ArrayList<>();
            for (int i = 0; i < packs.length(); i++) {
                // "Offer" is optional; optJSONObject gives null when it is absent.
                StoreModel model = new StoreModel(packs.getJSONObject(i), packs.getJSONObject(i).optJSONObject("Offer"));
                // Packs are matched by title to the stored pack names. With "Retro" installed, a
                // feed pack titled "Retro" becomes DOWNLOADED and the others keep the type
                // StoreModel gives them.
                if (installed.contains(model.getPackTitle())) {
                    model.setType(StoreModel.Type.DOWNLOADED);
                }
                result.add(model);
            }
            return result;
        });
    }

    public Flowable<List<StoreDetailModel>> getStoreDetailData(String productId) {
        return fetch(() -> details(new JSONObject(read(storeUrl + "/" + productId))));
    }

    /**
     * Titles of the packs saved on this device.
     */
    public List<String> getInstalledPacks() {
        List<String> titles = new ArrayList<>();
        // One title per stored pack row, so two rows with the same name give the same title twice.
        for (FiltersPackModel pack : new Select().from(FiltersPackModel.class).execute()) {
            titles.add(pack.getPackName());
        }
        return titles;
    }

    /**
     * Downloads the packs one after another: each filter file and the pack's preview go under the
     * app's files, then the pack is saved with its filters. {@code count} is the number of filters
     * the screen expects (0: unknown, the progress stays indeterminate). A failure is reported and a
     * dialog in the given theme offers to retry the packs not yet saved, or to cancel.
     */
    public void download(BaseAbstractStoreInActivity activity, List<String> productIds, boolean showProgress, Theme theme, int count, FiltersDownloadListener listener) {
        // A private copy that the loop shrinks. On failure it holds exactly the packs not yet
        // stored, and Retry passes them on.
        List<String> remaining = new ArrayList<>(productIds);
        // A one-element array, so the subscriber lambda can increment it. It counts filters within
        // this call only and starts again at 0 on a retry.
        int[] done = {0};
        if (showProgress) activity.showProgress(true, 0);
        Flowable.create(emitter -> {
            try {
                // The head of the list is the pack in progress. It is removed only after its rows
                // are saved, so a failure mid-pack retries it from its first file.
                while (!remaining.isEmpty()) {
                    String productId = remaining.get(0);
                    JSONObject feed = new JSONObject(read(storeUrl + "/" + productId));
                    File dir = new File(getFilesDir(), "filters/" + productId);
                    dir.mkdirs();
                    List<FilterModel> filters = new ArrayList<>();
                    for (StoreDetailModel detail : details(feed)) {
                        FilterModel filter = new FilterModel();
                        filter.setName(detail.getTitle());
                        filter.setPackName(detail.getPackTitle());
                        // The local name is the URL's last path segment: a file URL ending in
                        // /sepia.png is stored as sepia.png in the pack's folder.
                        filter.setPath(save(detail.getFile(), new File(dir, Uri.parse(detail.getFile()).getLastPathSegment())));
                        filters.add(filter);
                        emitter.onNext(detail);
                    }
                    JSONObject pack = feed.getJSONObject("Pack");
                    FiltersPackModel packModel = new FiltersPackModel();
                    packModel.setPackName(pack.getString("Title"));
                    packModel.setProductId(productId);
                    packModel.setPreviewPhoto(save(pack.getString("Preview"), new File(dir, "preview")));
                    // The pack row is saved first; each filter gets the stored pack and is saved
                    // only after this.
                    packModel.save();
                    for (FilterModel filter : filters) {
                        filter.setPackModel(packModel);
                        filter.save();
                    }
                    // Removed before its id is emitted, so a retry never repeats a pack the
                    // listener was told is finished.
                    remaining.remove(0);
                    emitter.onNext(productId);
                }
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.onError(t);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    // Two kinds of item arrive: a StoreDetailModel for each filter file and a
                    // String product id for each stored pack.
                    if (item instanceof StoreDetailModel) {
                        done[0]++;
                        // With count 0 the value passed stays 0; otherwise it is the running
                        // filter total, for example 3 after the third file.
                        if (showProgress) activity.showProgress(true, count == 0 ? 0 : done[0]);
                        listener.onFilterDownloaded((StoreDetailModel) item);
                    } else {
                        listener.onPackDownloaded((String) item);
                    }
                }, throwable -> {
                    // The dialog's Retry calls download again with the remaining ids and the same
                    // settings; Cancel only informs the listener.
                    if (showProgress) activity.showProgress(false, 0);
                    listener.onDownloadError("Download failed: " + throwable.getMessage());
                    new MaterialDialog.Builder(activity)
                            .theme(theme)
                            .content("The filters could not be downloaded.")
                            .positiveText("Retry")
                            .onPositive((dialog, which) -> download(activity, remaining, showProgress, theme, count, listener))
                            .negativeText("Cancel")
                            .onNegative((dialog, which) -> listener.onCancel())
                            .show();
                }, () -> {
                    if (showProgress) activity.showProgress(false, 0);
                    listener.onDownloadFinish();
                });
    }

    /**
     * Pairs every "Items" entry with the feed's "Pack" object. Empty "Items" gives an empty list,
     * and a missing key throws JSONException.
     */
    private static List<StoreDetailModel> details(JSONObject feed) throws Throwable {
        JSONArray items = feed.getJSONArray("Items");
        List<StoreDetailModel> result = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            result.add(new StoreDetailModel(feed.getJSONObject("Pack"), items.getJSONObject(i)));
        }
        return result;
    }

    private static String read(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(url, out);
        // The whole body is buffered in memory and decoded as UTF-8.
        return out.toString("UTF-8");
    }

    private static String save(String url, File file) throws IOException {
        // try-with-resources closes the file even when the copy fails, leaving whatever was
        // written so far.
        try (OutputStream out = new FileOutputStream(file)) {
            copy(url, out);
        }
        return file.getAbsolutePath();
    }

    private static void copy(String url, OutputStream out) throws IOException {
        // Copies in 8192-byte chunks until read returns -1, and closes the input in every case.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private interface Loader<T> {
        T load() throws Throwable;
    }

    /**
     * Loads on the IO scheduler and delivers on the main thread.
     */
    private static <T> Flowable<T> fetch(Loader<T> loader) {
        // Emits exactly one value and then completes, or emits only an error; anything the loader
        // throws, JSON errors included, goes to onError.
        return Flowable.<T>create(emitter -> {
            try {
                emitter.onNext(loader.load());
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.onError(t);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public interface FiltersDownloadListener {
        void onPackDownloaded(String productId);

        void onFilterDownloaded(StoreDetailModel model);

        void onDownloadError(String message);

        void onDownloadFinish();

        void onCancel();
    }
}
