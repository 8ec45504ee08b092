/*
 * Downloads missing stage images for up to 100 stages starting at the current level, on worker
 * threads, while showing a progress bar. Tapping okay runs startDownloadMulti, which queues one
 * DownloadStageTask per stage lacking images. Each task fetches its absent images through a
 * CachedFile, updates the shared counters under the dialog's lock, then calls onStageDownloaded.
 * That method refreshes progress, requeues a still-incomplete stage once, and dismisses the dialog
 * after a short delay once no task is pending. show() resets the counters and storage choice for
 * each run.
 */
package com.fenlalor.wtw2.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalor.wtw2.R;
import com.fenlalor.wtw2.manager.GameManager;
import com.fenlalor.wtw2.manager.UserPreferences;
import com.fenlalor.wtw2.model.Stage;
import com.fenlalor.wtw2.util.CachedFile;
import com.fenlalor.wtw2.util.WorkerThreads;

import java.io.File;

public class DownloadImagesDialog extends GameDialog {

    /**
     * The image base URL can be overridden with the images.url system property.
     */
    private static String URL_BASE = System.getProperty("images.url", "https://s3.amazonaws.com/example-bucket/images/");
    /**
     * Maximum number of consecutive stages scanned per run.
     */
    private static int AMOUNT_TO_DOWNLOAD = 100;

    boolean useExternalStorage;
    GameManager gameManager;

    TextView mProgressText;
    View mProgressBar;
    ViewGroup progressBarFill;
    TextView mTitle;
    TextView mMessage;

    /**
     * Written by worker threads and read on the UI thread, changed only while holding this dialog.
     * All four are reset on each show.
     */
    volatile int downloaded;
    volatile int errors;
    volatile int total;
    volatile int processing = 0;

    public DownloadImagesDialog(Context context) {
        super(context);
        setContentView(R.layout.dd_download_images);

        mProgressText = (TextView)findViewById(R.id.progressText);
        progressBarFill = (ViewGroup) findViewById(R.id.progressBarFill);
        mProgressBar = findViewById(R.id.progressBarCont);
        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);

        gameManager = GameManager.getInstance(getContext());

        findViewById(R.id.okayBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadMulti();
                mProgressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.okayBtn).setVisibility(View.GONE);
                mTitle.setText(R.string.downloading);
                mMessage.setText(R.string.downloadingMessage);
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Read on every show, so a storage change in the settings dialog applies to the next
        // download.
        useExternalStorage = UserPreferences.getInstance(getContext()).shouldUseExternalStorage();

        mProgressBar.setVisibility(View.GONE);
        findViewById(R.id.okayBtn).setVisibility(View.VISIBLE);
        mTitle.setText(R.string.download);
        mMessage.setText(R.string.downloadNewLEvels);

        downloaded = 0;
        errors = 0;
        total = 0;
        processing = 0;
    }

    void setProgress(final int downloaded, final int total, final int errors) {
        // Called from worker threads, so the view update is posted to the UI thread.
        mProgressBar.post(new Runnable() { @Override public void run() {

            String text = String.format("%d/%d", downloaded, total);

            mProgressText.setText(text);

            ViewGroup.LayoutParams widthContainer = progressBarFill.getChildAt(0).getLayoutParams();
            ViewGroup.LayoutParams widthBar = progressBarFill.getLayoutParams();
            int containerW = widthContainer.width;

            // Fill width is the container width scaled by downloaded/total, e.g. 400 px, total 8,
            // downloaded 3 gives 150 px; with total 0, the float math yields NaN and the cast
            // gives 0.
            widthBar.width = (int)((containerW / (float)total) * downloaded);
            progressBarFill.requestLayout();

        }});
    }

    String getPath(Stage.Image image)  {
        return gameManager.getImagePath(image, useExternalStorage);
    }

    /**
     * Holding the lock while queuing means no task can decrement processing until every task is
     * counted, so processing cannot reach 0 early.
     */
    synchronized void startDownloadMulti() {
        Stage currentStage = gameManager.getCurrentLevel();
        // The current stage's number is used as the first index passed to getLevel; the scan stops
        // at the first index with no level.
        int firstLevelIndex = currentStage.getNumber();

        for (int x = 0; x < AMOUNT_TO_DOWNLOAD; x++) {
            Stage stage = gameManager.getLevel(firstLevelIndex + x);
            if (stage == null)
                break;

            if (!gameManager.areImagesAvailable(stage)) {
                total++;
                processing++;
                WorkerThreads.runS(new DownloadStageTask(stage));
            }
        }
        setProgress(0, total, 0);
        if (total == 0) {
            dismiss(); // every picture is already in place
        }
    }

    /**
     * Runs on the worker thread that finished the task, under the same lock the tasks use for the
     * counters.
     */
    synchronized void onStageDownloaded(DownloadStageTask task) {
        setProgress(downloaded, total, errors);

        // A stage whose images are still missing is queued again once; a failed retry counts as
        // done, so the dialog closes.
        if (!gameManager.areImagesAvailable(task.stage) && !task.retrying) {
            // Counted before requeueing so the pending check elsewhere sees the retry as work
            // still in progress.
            processing++;
            WorkerThreads.runS(task);
        } else if (processing == 0) {
            // Waits 300 ms and checks processing again, so a task queued meanwhile keeps the
            // dialog open.
            mTitle.postDelayed(new Runnable() { @Override public void run() {
                if (processing == 0) {
                    dismiss();
                }
            }}, 300);

        }
    }

    class DownloadStageTask implements Runnable {

        Stage stage;
        /**
         * Cleared by the CachedFile listener on any download error for this stage.
         */
        boolean isOk = true;
        boolean retrying = false;

        DownloadStageTask(Stage stage) {
            this.stage = stage;
        }

        CachedFile.CachedFileListener cachedFileListener = new CachedFile.CachedFileListener() {
            @Override
            public void onGotFile(File file) {
            }

            @Override
            public void onUpdateFile(File file) {
            }

            @Override
            public void onError(Throwable e) {
                isOk = false;
            }
        };

        @Override
        public void run() {
            // Once the dialog is dismissed, queued tasks return without downloading.
            if (!DownloadImagesDialog.this.isShowing()) {
                return;
            }
            // A second run of a task that failed earlier: reset the error flag and mark it as a
            // retry.
            if (!this.isOk) {
                isOk = true;
                retrying = true;
            }

            Stage.Image[] images = stage.getImages();
            // One CachedFile is reused for every image of the stage, re-pointed at each path and
            // URL by setData.
            CachedFile cachedFile = new CachedFile(getContext(), null, null, this.cachedFileListener, Long.MAX_VALUE);
            for (Stage.Image image : images) {
                String filename = image.getFileName();

                // Only images with no known location are fetched; images already stored are
                // skipped.
                if (gameManager.getImageLocation(image) == GameManager.ImageLocation.None) {
                    cachedFile.setData(getPath(image), URL_BASE + filename);
                    cachedFile.run();
                }
            }
            synchronized (DownloadImagesDialog.this) {
                // The earlier failure was counted in errors, so it is undone before recounting;
                // e.g. fail then succeed leaves errors 0, downloaded 1.
                if (this.retrying) {
                    errors--;
                }
                if (this.isOk) {
                    DownloadImagesDialog.this.downloaded++;
                } else {
                    DownloadImagesDialog.this.errors++;
                }

                DownloadImagesDialog.this.processing--;
            }

            // Called after the lock is released; onStageDownloaded takes the lock itself.
            DownloadImagesDialog.this.onStageDownloaded(this);
        }
    }
}
