/*
 * Decides on each checkReview call whether to show a rating dialog, using a launch count, a target
 * count and a timestamp kept in the default SharedPreferences. The dialog appears when the launch
 * count equals the target, or when the "later" flag is set and at least dayAfterShow whole days
 * have passed since the stored time. The four buttons change the stored flags or the target and
 * then dismiss the dialog. checkReview must run first, because it assigns the appMainSetting and
 * dialogReviews that the button handlers use.
 */
package com.TalvaTec.magic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class CheckReviewHelper {
    private Context context;
    /**
     * Whole days since the stored time before the timed reminder fires; 0 or less disables that
     * branch.
     */
    private int dayAfterShow = 5;
    /**
     * Initial launch target used when none is stored, and the base that "Later" adds to.
     */
    private int countStartedShow = 5;
    private int countStartedShowIncrem = 5;
    private AlertDialog dialogReviews;
    SharedPreferences appMainSetting;

    public CheckReviewHelper(Context context) {
        this.context = context;
    }

    public void checkReview() {

        appMainSetting = PreferenceManager.getDefaultSharedPreferences(context);
        int countLaunching = appMainSetting.getInt("countLaunching", 0);
        // With the defaults and nothing stored, the first dialog appears on the fifth call.
        int countLaunchingTest = appMainSetting.getInt("countLaunchingTest", countStartedShow);

        boolean isVoted = appMainSetting.getBoolean("isVoted", false);
        boolean isLater = appMainSetting.getBoolean("isLater", true);
        long lastDialogShowingTime;
        long nowUnixTime = Calendar.getInstance().getTimeInMillis();
        // Defaults to now, so on the first run the difference is 0 days, and the current time is
        // then stored, starting the timer.
        lastDialogShowingTime = appMainSetting.getLong("lastDialogShowingTime", nowUnixTime);

        long diffmili;
        long days;

        diffmili = nowUnixTime - lastDialogShowingTime;
        // toDays truncates, so 4.9 days counts as 4 and does not meet a 5-day threshold.
        days = TimeUnit.MILLISECONDS.toDays(diffmili);
        // Incremented before the comparison, so the count includes this launch. The test is
        // equality, so a target below the count is never hit again.
        countLaunching++;

        // первый раз показать диалог при достижении счетчика запусков?
        if (!isVoted && countLaunching == countLaunchingTest) {
            lastDialogShowingTime = nowUnixTime;
            dialogReviews = onCreateDialogcheckReview().show();
        }
        // Показать после (dayAfterShow) суток?
        else if ((isLater == true) & ((dayAfterShow > 0) & (days >= dayAfterShow))) {
            lastDialogShowingTime = nowUnixTime;
            dialogReviews = onCreateDialogcheckReview().show();
        }
        // The count is written on every call; the timestamp changes only when a dialog was shown,
        // apart from the first run.
        SharedPreferences.Editor ed = appMainSetting.edit();
        ed.putInt("countLaunching", countLaunching);
        ed.putLong("lastDialogShowingTime", lastDialogShowingTime);
        ed.apply();

    }

    /**
     * Clears both triggers: isVoted blocks the count branch and isLater false blocks the timed
     * branch.
     */
    private void setIsVoted() {
        // set isVoted to true ((never show again)
        SharedPreferences.Editor ed = appMainSetting.edit();
        ed.putBoolean("isVoted", true);
        ed.putBoolean("isLater", false);

        ed.apply();
    }

    private void setIsLater() {
        SharedPreferences.Editor ed = appMainSetting.edit();
        ed.putBoolean("isLater", true);
        ed.apply();
    }

    private void closeDialogReviews() {

        dialogReviews.dismiss();
    }

    /**
     * Adds to the stored target, not the current count: launch 5 shows the dialog, "Later" moves
     * the target to 10, and the dialog shows again on launch 10.
     */
    private void incrementCountLaunchingTest() {
        int countLaunchingTest = appMainSetting.getInt("countLaunchingTest", countStartedShow);
        countLaunchingTest = countLaunchingTest + countStartedShowIncrem;
        SharedPreferences.Editor ed = appMainSetting.edit();
        ed.putInt("countLaunchingTest", countLaunchingTest);
        ed.apply();
    }

    protected AlertDialog.Builder onCreateDialogcheckReview() {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.dialog_reviews, null);


        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(context);

        // set dialog_reviews.xml to alertdialog builder
        mDialogBuilder.setView(promptsView);

        promptsView.findViewById(R.id.btnDialogReviewsYes).setOnClickListener(onDialogReviewsClick);
        promptsView.findViewById(R.id.btnDialogReviewsLater).setOnClickListener(onDialogReviewsClick);
        promptsView.findViewById(R.id.btnDialogReviewsNo).setOnClickListener(onDialogReviewsClick);
        promptsView.findViewById(R.id.btnDialogReviewsNewer).setOnClickListener(onDialogReviewsClick);

        // Not cancelable, so the dialog closes only through one of the four buttons, each of which
        // dismisses it.
        mDialogBuilder.setCancelable(false);
        TextView textView = promptsView.findViewById(R.id.imageDialogTitle);
        textView.setTextSize(28);


        // create alert dialog
        mDialogBuilder.create();

        return mDialogBuilder;
    }

    View.OnClickListener onDialogReviewsClick = new View.OnClickListener() {
        public void onClick(View v) {

            Intent evaluations;
            String url;
            // Every branch ends in closeDialogReviews, which dismisses the dialog that checkReview
            // stored from show().
            switch (v.getId()) {
                case R.id.btnDialogReviewsYes:
                    setIsVoted();
                    url = "https://play.google.com/store/apps/details?id=nano.lab.app.magic";
                    evaluations = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(evaluations);
                    break;
                // "No" keeps the timed reminder enabled; "Never" stops it like "Yes".
                case R.id.btnDialogReviewsNo:
                    setIsLater();
                    break;
                // Postpones the count-based prompt by countStartedShowIncrem launches without
                // touching the timed reminder.
                case R.id.btnDialogReviewsLater:
                    incrementCountLaunchingTest();
                    break;
                case R.id.btnDialogReviewsNewer:
                    setIsVoted();
                    break;
                default:
                    break;
            }
            closeDialogReviews();
        }
    };

}
