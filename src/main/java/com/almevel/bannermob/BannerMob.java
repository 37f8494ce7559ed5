/*
 * A RelativeLayout that shows one tappable banner image fetched from a remote service and
 * refreshes it on a timer. startBanner sizes and adds an ImageView, then reloadBanner fetches JSON
 * in an AsyncTask. onPostExecute parses the reply into the resultFromServer field, which the image
 * load, the click handler and the reload schedule all read. When banner_type is 1, Glide loads the
 * image (as a GIF or a static image, chosen by the URL extension) and the next fetch is scheduled
 * after time_to_view seconds; otherwise the listener is told the load failed. A tap reports the
 * click and opens the banner link, and detaching cancels the timer and clears Glide's caches.
 */
package com.almevel.bannermob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.RequiresPermission;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class BannerMob extends RelativeLayout implements View.OnClickListener{

    WebView webView;
    ImageView imageView;

    OnMyBannerListener onMyBannerListener;

    Context context;

    TimerTask tTask;

    /**
     * Seconds until the next fetch. The initial 60 is never used for scheduling, because schedule
     * runs only after a response's time_to_view has replaced it.
     */
    int timeReload=60;

    /**
     * Screen size in pixels, read once at construction and used only to derive the banner size.
     */
    private int mWidth;
    private int mHeight;

    String idBanner;

    /**
     * One Timer per view. Cancelling it in onDetachedFromWindow is final, because a
     * java.util.Timer accepts no new tasks after cancel.
     */
    Timer timer= new Timer();


    /**
     * The failure callback fires for an unusable response or a Glide load error. The loaded
     * callback fires when Glide delivers the image.
     */
    public interface OnMyBannerListener {
        void onMyBannerFailedToLoad();
        void onMyBannerLoaded();
    }

    /**
     * May be left null; every call site checks for null before calling back.
     */
    public void setMyBannerEventListener(OnMyBannerListener eventListener) {
        onMyBannerListener = eventListener;
    }


    public BannerMob(Context _context) {
        super(_context);
        context=_context;
        imageView=new ImageView(context);
        // Read here so that setSizes, called from startBanner, already has the screen size.
        getMetrics(context);
    }

    public BannerMob(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context=_context;
        imageView=new ImageView(context, attrs);
        getMetrics(context);
    }

    public BannerMob(Context _context, AttributeSet attrs, int defStyle) {
        super(_context, attrs, defStyle);
        context=_context;
        imageView=new ImageView(context, attrs, defStyle);
        getMetrics(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();

        // Any exception from the Glide cleanup is caught and printed, so detaching always
        // completes.
        try{
            Glide.clear(imageView);
            Glide.with((Activity)context.getApplicationContext()).pauseRequests();
            Glide.get(context.getApplicationContext()).clearMemory();
            Glide.get(context.getApplicationContext()).clearDiskCache();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If reading the metrics fails, both sizes stay 0 and the banner is laid out as 0x0.
     */
    private void getMetrics(Context _context){
            try{
                DisplayMetrics metrics = _context.getResources().getDisplayMetrics();
                mWidth = metrics.widthPixels;
                mHeight = metrics.heightPixels;
            }
            catch(Exception e){
                e.printStackTrace();
            }
    }


    /**
     * Uses the shorter screen side so the banner fits in either orientation. The height is that
     * side divided by 6.4, so a 1080x1920 screen gives 1080 x round(168.75) = 169.
     */
    private int getBannerWidth(){
        return mWidth<mHeight ? mWidth : mHeight;
    }

    private int getBannerHeight(){
        return mWidth<mHeight ? Math.round(mWidth/6.4f) : Math.round(mHeight/6.4f);
    }

    /**
     * Order matters here. setSizes attaches the image view before any load targets it, and
     * idBanner must be set before reloadBanner builds the request URL from it.
     */
    public void startBanner(String _idBanner){
        setOnClickListener(this);
        setSizes();
        idBanner = _idBanner;
        reloadBanner();
    }



    private void setSizes(){
        try {
            // Pins the image view at the top, centred horizontally, at the computed pixel size.
            LayoutParams adParams = new LayoutParams(getBannerWidth(), getBannerHeight());
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            imageView.setLayoutParams(adParams);
            imageView.getLayoutParams().width = getBannerWidth();
            imageView.getLayoutParams().height = getBannerHeight();
            imageView.requestLayout();
            // Adding a view that already has a parent throws; the exception is caught here and
            // only printed.
            addView(imageView, adParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        try{
            // Taps do nothing until a response has parsed. A later unparseable response sets the
            // field back to null.
            if(resultFromServer!=null){
                // The click is reported with the current iid before the link is opened.
                setClick();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultFromServer.link));
                context.startActivity(browserIntent);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @RequiresPermission("android.permission.INTERNET")
    private void reloadBanner(){
        try {
            // idBanner is appended to the query as it is, without URL encoding.
            new HttpAsyncTask().execute("https://banner-service.example/getbanner.php?id_banner="+idBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresPermission("android.permission.INTERNET")
    private void setClick(){
        try {
            new HttpAsyncTaskSetClick().execute("https://banner-service.example/setclicklink.php?iid="+resultFromServer.iid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the banner JSON off the main thread and handles it in onPostExecute.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // Lines are joined without separators. On any network error, whatever was read so far
            // is returned (possibly nothing), and ParseJSON then yields null.
            StringBuilder chaine = new StringBuilder("");
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(
                        inputStream))) {
                    String line = "";
                    while ((line = rd.readLine()) != null) {
                        chaine.append(line);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return chaine.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            try{
                // Every failure path, including a null parse, another banner_type, or a
                // non-integer time_to_view, fires the failure callback and schedules no further
                // reload. A bad time_to_view throws only after the image load has already started.
                resultFromServer = ResultFromServer.ParseJSON(result);
                if(resultFromServer!=null && resultFromServer.banner_type==1){
                    loadImage(resultFromServer);
                    timeReload=Integer.parseInt(resultFromServer.time_to_view);
                    schedule();
                } else if(onMyBannerListener!=null)
                    onMyBannerListener.onMyBannerFailedToLoad();
            }
            catch (Exception e){
                if(onMyBannerListener!=null)
                    onMyBannerListener.onMyBannerFailedToLoad();
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the click report. The connection is opened and its stream closed, but no response data
     * is used.
     */
    private class HttpAsyncTaskSetClick extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(
                        inputStream));
                rd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {

        }
    }

    @RequiresPermission("android.permission.INTERNET")
    private void loadImage(ResultFromServer resultFromServer){
        try{
            // GIF handling is chosen only from the URL extension, lowercased first, so both ".gif"
            // and ".GIF" take this branch. A URL without a known extension falls through to the
            // static branch.
            if("image/gif".equals(getMimeType(resultFromServer.url_image))){
                Glide.with(context.getApplicationContext())
                        .load(resultFromServer.url_image)
                        .asGif()
                        .listener(new RequestListener<String, GifDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                                if(onMyBannerListener!=null)
                                    onMyBannerListener.onMyBannerFailedToLoad();
                                e.printStackTrace();
                                // Returning true tells Glide the error is handled, so Glide does
                                // not apply its own error placeholder to the view.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if(onMyBannerListener!=null)
                                    onMyBannerListener.onMyBannerLoaded();
                                // Returning false lets Glide set the loaded resource on the image
                                // view as usual.
                                return false;
                            }
                        })
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .crossFade()
                        .into(imageView);
            }
            else {
                Glide.with(context.getApplicationContext())
                        .load(resultFromServer.url_image)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if (onMyBannerListener != null)
                                    onMyBannerListener.onMyBannerFailedToLoad();
                                e.printStackTrace();
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                if (onMyBannerListener != null)
                                    onMyBannerListener.onMyBannerLoaded();
                                return false;
                            }
                        })
                        .fitCenter()
                        .crossFade()
                        .into(imageView);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Returns null when the extension has no known MIME type or when lookup throws.
     */
    public static String getMimeType(String url) {
        String type = null;
        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (extension != null) {
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    /**
     * Cancelling the previous task keeps at most one reload pending. The delay is in milliseconds,
     * so a time_to_view of 30 gives 30000 ms; a negative value makes Timer.schedule throw, which
     * onPostExecute catches as a failure.
     */
    private void schedule() {
        if(tTask!=null)
            tTask.cancel();
        tTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the main thread.
                reloadBanner();
            }
        };
        timer.schedule(tTask, timeReload * 1000);
    }

    /**
     * The latest parsed response, shared by onClick, setClick and loadImage.
     */
    ResultFromServer resultFromServer;
}
