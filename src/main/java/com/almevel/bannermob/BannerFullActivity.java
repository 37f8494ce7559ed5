/*
 * Shows a downloaded banner image full screen and reacts to taps. onCreate reads the
 * ResultFromServer and the file path that BannerFull put in the intent, then loads the file with
 * Glide. Tapping the image reports the click to the banner server and opens the banner link, and
 * the exit icon finishes the activity. Once the activity is finishing, onPause clears Glide and
 * deletes the file.
 */
package com.almevel.bannermob;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerFullActivity extends Activity {
    Context context;
    ImageView ivBannerFull;
    String path;
    ResultFromServer resultFromServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before content is set, so it comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full);

        context = this;
        try {

            ivBannerFull = findViewById(R.id.ivBannerFull);
            resultFromServer = (ResultFromServer) getIntent().getSerializableExtra("resultFromServer");
            path = getIntent().getStringExtra("path");

            // Disk caching is off, so the image comes only from the file at path, which onPause
            // deletes later.
            Glide.with(context.getApplicationContext())
                    .load(path)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .crossFade()
                    .into(ivBannerFull);

            ivBannerFull.setOnClickListener(buttonListener);

            ImageView imageViewExit = findViewById(R.id.imageViewExit);
            imageViewExit.setOnClickListener(exitListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that is not final, such as leaving for the browser, keeps the file so the banner
        // can still be shown on return.
        if (!isFinishing())
            return;
        try {
            Glide.clear(ivBannerFull);
            Glide.get(context.getApplicationContext()).clearMemory();
            File file = new File(path);
            boolean result = file.delete();
            Log.e("f", "result " + result);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    OnClickListener exitListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                setClick();
                // The click report is sent asynchronously, and the browser opens at once without
                // waiting for it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultFromServer.link));
                startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @RequiresPermission(Manifest.permission.INTERNET)
    private void setClick() {
        try {
            // Sends the banner's iid as a query parameter to the server's click endpoint.
            new HttpAsyncTaskSetClick().execute("https://banners.example/setclicklink.php?iid=" + resultFromServer.iid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTaskSetClick extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {

            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // Opening the input stream is enough to send the request; the response body is
                // never read and the reader is closed at once.
                new BufferedReader(new InputStreamReader(inputStream)).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
