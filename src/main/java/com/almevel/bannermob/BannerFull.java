/*
 * Fetches a full-screen banner description from the banner server, downloads its image into the
 * app's private file "bannerFull" and opens BannerFullActivity to show it. startBanner must be
 * called first, because it stores the context and banner id that the tasks use. HttpAsyncTask
 * reads the JSON and keeps the parsed ResultFromServer in a field. Only for banner_type 2 does it
 * start DownloadImageTask, whose onPostExecute passes that field and the file path to the
 * activity.
 */
package com.almevel.bannermob;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresPermission;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BannerFull {
    Context context;
    String idBanner;
    ResultFromServer resultFromServer;


    public BannerFull() {
    }

    public void startBanner(Context context, String idBanner) {
        this.context = context;
        this.idBanner = idBanner;

        reloadBanner();
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    private void reloadBanner() {
        try {
            // The banner id goes as a query parameter; the request runs off the main thread and
            // its result arrives in onPostExecute.
            new HttpAsyncTask().execute("https://banners.example/getbanner.php?id_banner=" + idBanner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Joins response lines without separators; on any failure the text read so far,
            // possibly empty, is returned.
            StringBuilder chaine = new StringBuilder("");
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                try (BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream))) {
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

            try {
                // Runs on the main thread. The parsed result stays in the field so
                // DownloadImageTask can forward it, and any other banner type stops here.
                resultFromServer = ResultFromServer.ParseJSON(result);
                if (resultFromServer != null) {
                    if (resultFromServer.banner_type == 2) {
                        loadImage(resultFromServer);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    private void loadImage(ResultFromServer resultFromServer) {
        new DownloadImageTask().execute(resultFromServer.url_image);
    }

    @SuppressLint("StaticFieldLeak")
    private class DownloadImageTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            String fileName = "bannerFull";
            // On API 12 and later the downloaded bytes are copied unchanged into the private file
            // in 1024-byte chunks; on older versions the image is decoded into a Bitmap and
            // written back as PNG.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                try {
                    URL request = new URL(urldisplay);
                    try (InputStream is = new BufferedInputStream(request.openStream());
                         FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

                        byte[] buffer = new byte[1024];
                        int bytesRead = -1;

                        while ((bytesRead = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    }
                    String separator = System.getProperty("file.separator");
                    // Rebuilds the absolute path of the file that openFileOutput just wrote: the
                    // files directory, the separator, then "bannerFull".
                    File file = new File(context.getFilesDir().getAbsolutePath() + separator + fileName);

                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    InputStream in = new URL(urldisplay).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    saveImageToInternalStorage(bitmap);
                    String separator = System.getProperty("file.separator");
                    File file = new File(context.getFilesDir().getAbsolutePath() + separator + fileName);
                    return file.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached only when the download or the save threw; the activity is still started,
            // with a null path.
            return null;
        }

        @Override
        protected void onPostExecute(String path) {
            try {
                Intent intent = new Intent(context, BannerFullActivity.class);
                // The parsed result travels as an extra that BannerFullActivity reads back with
                // getSerializableExtra under the same key.
                intent.putExtra("resultFromServer", resultFromServer);
                intent.putExtra("path", path);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the bitmap as PNG to the same private file, replacing earlier content; the quality of
     * 50 has no effect because PNG is lossless. Returns true only if compressing and closing did
     * not throw.
     */
    private boolean saveImageToInternalStorage(Bitmap image) {
        boolean result = false;
        try {
            FileOutputStream fos = context.openFileOutput("bannerFull", Context.MODE_PRIVATE);

            image.compress(Bitmap.CompressFormat.PNG, 50, fos);

            fos.close();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
