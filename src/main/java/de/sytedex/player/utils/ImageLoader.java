package de.sytedex.player.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private MemoryBitmapCache memoryBitmapCache=MemoryBitmapCache.getInstance();
    /**
     * Written on the UI thread and read by pool threads, hence synchronized; the weak keys let an
     * entry drop out once its view is no longer strongly referenced elsewhere.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executorService;
    private static final int TIMEOUT_CONNECTION = 5000;
    private static final int TIMEOUT_READ = 10000;

    public ImageLoader(Context context){
        executorService=Executors.newFixedThreadPool(5);
    }

    public void DisplayImage(String url, ImageView imageView)
    {
        // Recorded before the cache lookup, so any load still pending for an earlier URL on this
        // view sees itself as stale and discards its result.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryBitmapCache.get(url);
        if(bitmap!=null) {
            imageView.setImageBitmap(bitmap);
        } else
        {
            queuePhoto(url, imageView);
            // Blanks the view while loading, so a recycled view does not keep showing its previous
            // image.
            imageView.setImageBitmap(null);
        }
    }

    private void queuePhoto(String url, ImageView imageView)
    {
        PhotoQueueElement p=new PhotoQueueElement(url, imageView);
        executorService.submit(new PhotosLoader(p));
    }

    private Bitmap getLocalBitmap(String url)
    {
        Bitmap bitmap = null;
        try {
            URI uri = new URI(url);
            File file = new File(uri);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());   // will load the Bitmap
            }
        } catch (URISyntaxException ue)
        {
            ue.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap getBitmap(String url)
    {
        Bitmap bitmap=null;

        // Local files are decoded straight from disk, with no connection or timeouts.
        if (url.startsWith("file://"))
            return getLocalBitmap(url);

        HttpURLConnection conn = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setReadTimeout(TIMEOUT_READ);
            conn.setInstanceFollowRedirects(true);
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not a decodable image.
            bitmap= BitmapFactory.decodeStream(is);
            is.close();
        } catch(Exception  ex){
            ex.printStackTrace();
        } finally {
            // Also on an error answer or a timeout, which throw before the stream is read.
            if (conn != null)
                conn.disconnect();
        }
        return bitmap;
    }

    /**
     * True when the view's latest requested URL differs from this element's, or its entry is gone;
     * e.g. a view asked for A and then B makes the A task see tag B and give up.
     */
    boolean imageViewReused(PhotoQueueElement photoQueueElement)
    {
        String tag=imageViews.get(photoQueueElement.imageView);
        if(tag==null || !tag.equals(photoQueueElement.url))
            return true;
        return false;
    }

    //Displays bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoQueueElement photoQueueElement;
        public BitmapDisplayer(Bitmap b, PhotoQueueElement p){bitmap=b;photoQueueElement=p;}
        public void run()
        {
            // Checked again on the UI thread, since the view may have been rebound between posting
            // and running.
            if(imageViewReused(photoQueueElement))
                return;
            if (bitmap != null) {
                photoQueueElement.imageView.setImageBitmap(bitmap);
            } else {
                photoQueueElement.imageView.setImageBitmap(null);
            }
        }
    }


    //Task for the queue

    class PhotosLoader implements Runnable {
        PhotoQueueElement photoQueueElement;
        PhotosLoader(PhotoQueueElement photoQueueElement)
        {
            this.photoQueueElement = photoQueueElement;
        }

        @Override
        public void run() {
            // Skips the download entirely when the view has already moved on.
            if(imageViewReused(photoQueueElement))
                return;
            Bitmap bmp=getBitmap(photoQueueElement.url);
            // Cached even if the view moved on meanwhile, so a later request for this URL is a
            // hit; a null result is stored as well, which get reports as a miss, so the URL is
            // loaded again next time.
            memoryBitmapCache.put(photoQueueElement.url, bmp);
            // Rechecked because the download can take up to the connect and read timeouts.
            if(imageViewReused(photoQueueElement))
                return;
            BitmapDisplayer bd=new BitmapDisplayer(bmp, photoQueueElement);
            // The view's context must be an Activity for this cast to succeed.
            Activity a=(Activity)photoQueueElement.imageView.getContext();
            a.runOnUiThread(bd);
        }
    }

    private class PhotoQueueElement
    {
        public String url;
        public ImageView imageView;

        public PhotoQueueElement(String u, ImageView i)
        {
            url=u;
            imageView=i;
        }
    }

    /**
     * The cache is a singleton, so this empties it for every ImageLoader.
     */
    public void clearCache() {
        memoryBitmapCache.clear();
    }
}
