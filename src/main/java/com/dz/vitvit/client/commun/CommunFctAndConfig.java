/*
 * Holds app-wide settings as static fields: server URLs built from the protocol, a timeout, the
 * database name and version, and a polling interval. Alongside these it gathers UI and network
 * helpers used across screens. The buildRequestQueue overloads lazily create one shared Volley
 * RequestQueue and return that instance on later calls. On Android 4.1 to 4.4 over https, they
 * first ask Play services to update the security provider. Volley errors become localized
 * messages, either shown as a toast or returned as text, and instance methods convert images to
 * and from Base64 and load a passenger picture with Glide.
 */
package com.dz.vitvit.client.commun;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dz.vitvit.client.R;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.ByteArrayOutputStream;

public class CommunFctAndConfig {

    public static String protocole = "https";
    public static int time_out = 30000;//(30 seconde)
    /**
     * Both URLs are built once when the class loads, so changing protocole afterwards does not
     * change them.
     */
    public static String url = protocole+"://api-server.example/restfull/";
    public static String url_2 = protocole+"://api-server.example/restfull_chauffeur/show_image_chauffeur?id=";
    public static int dataBaseVersion = 5;
    public static String bdName = "vit_vit_client_Db";
    public static int time_interval_wait_course = 3000;

    /**
     * The status string is the snackbar's action label and also picks the colour: "500", ignoring
     * case, gives a red background and anything else gives green. The action has no click
     * listener.
     */
    public static void showMessage(String msg, String status, View view) {
        // Create snackbar
        Snackbar snackbar = Snackbar.make(view, msg , Snackbar.LENGTH_LONG).setAction(status, null);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        if (status.equalsIgnoreCase("500")) {
            snackbarView.setBackgroundColor(Color.rgb(182, 70, 69));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
        }else {
            snackbarView.setBackgroundColor(Color.rgb(149, 183, 93));
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(15);
        }
        snackbar.show();
    }

    /**
     * Shared by both buildRequestQueue overloads; once set, later calls return it whatever context
     * they pass.
     */
    private static RequestQueue requestQueue = null;

    public static RequestQueue buildRequestQueue(Context context){
        if (requestQueue == null ) {
            if(protocole.equalsIgnoreCase("http"))
                requestQueue = Volley.newRequestQueue(context);
            else {
                // From JELLY_BEAN through KITKAT, Play services updates the TLS provider before an
                // https queue is built. If that fails, an error is shown and null is returned with
                // requestQueue left unset, so the next call tries again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    try {
                        ProviderInstaller.installIfNeeded(context);
                    } catch (GooglePlayServicesRepairableException e) {
                        GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), context);
                        Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return null;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return null;
                    }
                    requestQueue = Volley.newRequestQueue(context, (HttpStack) new HurlStack());
                } else {
                    // Later versions build the queue from the application context, so the cached
                    // queue does not keep the calling context.
                    requestQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * Same steps and the same shared field as the Context overload, so whichever overload runs
     * first decides the queue.
     */
    public static RequestQueue buildRequestQueue(AppCompatActivity activity){
        if (requestQueue == null ) {
            if(protocole.equalsIgnoreCase("http"))
                requestQueue = Volley.newRequestQueue(activity);
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    try {
                        ProviderInstaller.installIfNeeded(activity);
                    } catch (GooglePlayServicesRepairableException e) {
                        GooglePlayServicesUtil.showErrorNotification(e.getConnectionStatusCode(), activity);
                        Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return null;
                    } catch (GooglePlayServicesNotAvailableException e) {
                        Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return null;
                    }
                    requestQueue = Volley.newRequestQueue(activity, (HttpStack) new HurlStack());
                } else {
                    requestQueue = Volley.newRequestQueue(activity.getApplicationContext());
                }
            }
        }
        return requestQueue;
    }

    /**
     * Timeout and no-connection are tested first, because in Volley NoConnectionError extends
     * NetworkError and would otherwise get the NetworkError message. An error matching none of the
     * types shows no toast.
     */
    public static void parseVolleyError(VolleyError error, Context context){

        if( error instanceof TimeoutError || error instanceof NoConnectionError)
            Toast.makeText(context, context.getString(R.string.error_network_timeout), Toast.LENGTH_LONG).show();// error de connection
        else if(error instanceof AuthFailureError)
            Toast.makeText(context, context.getString(R.string.AuthFailureError), Toast.LENGTH_LONG).show();
        else if(error instanceof ServerError)
            Toast.makeText(context, context.getString(R.string.ServerError), Toast.LENGTH_LONG).show();
        else if(error instanceof NetworkError)
            Toast.makeText(context, context.getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
        else if(error instanceof ParseError)
            Toast.makeText(context, context.getString(R.string.ParseError), Toast.LENGTH_LONG).show();
    }

    /**
     * Same order as parseVolleyError, but an unmatched error type falls back to the timeout
     * message, so a string is always returned.
     */
    public static String returnErreurMessage(VolleyError error, Context context){

        String toastError ;

        if( error instanceof TimeoutError || error instanceof NoConnectionError)
            toastError = context.getString(R.string.error_network_timeout);// error de connection
        else if(error instanceof AuthFailureError)
            toastError = context.getString(R.string.AuthFailureError);
        else if(error instanceof ServerError)
            toastError = context.getString(R.string.ServerError);
        else if(error instanceof NetworkError)
            toastError = context.getString(R.string.NetworkError);
        else if(error instanceof ParseError)
            toastError = context.getString(R.string.ParseError);
        else toastError =  context.getString(R.string.error_network_timeout);

        return toastError;

    }

    /**
     * Returns false when the name has no dot, or when its extension, including the dot, equals an
     * entry ignoring case. For example, report.PDF with {".pdf"} gives false while photo.exe gives
     * true, so true means the extension is not listed. Entries without a leading dot never match.
     */
    public static boolean controllePieceJointeExtension(String piece_name, String[] extension){

        int index = piece_name.lastIndexOf(".");

        if(index == -1){ //le nom ne contient pas un point donc il n y a pas d'extension
            return false;
        }

        // This keeps the dot, e.g. ".pdf".
        String last_part = piece_name.substring(piece_name.lastIndexOf('.'), piece_name.length());

        for(String ext : extension){
            if(last_part.equalsIgnoreCase(ext))
                return false;
        }

        return true;
    }

    /**
     * Base64.decode with DEFAULT throws IllegalArgumentException on malformed input, which is not
     * caught here.
     */
    public void setImageFromBase64(CircularImageView ivProfileImage, String img) {
        // If the bytes are not a decodable image, decodeByteArray returns null and the view is
        // cleared.
        byte[] imageAsBytes = Base64.decode(img, Base64.DEFAULT);
        ivProfileImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
    }

    public String convertImageToBase64(ImageView imageView, Context context){

        // Constant states are compared to detect the default avatar; while the view still shows
        // it, an empty string is returned instead of an encoding.
        if(!imageView.getDrawable().getConstantState().equals(context.getResources().getDrawable(R.drawable.avatar).getConstantState())) {

            // The drawing cache holds the view as rendered, at its displayed size, rather than the
            // original bitmap.
            imageView.buildDrawingCache();
            Bitmap bitmap = imageView.getDrawingCache();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
        return "";
    }

    public static void showMessage(String msg, Context context){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Behaves exactly like the toast overload of showMessage.
     */
    public static void showMessage2(String msg, Context context){
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public void getImageProfile(ImageView imgv, Context context, String id){

        RequestOptions options = new RequestOptions();
        options.placeholder(ContextCompat.getDrawable(context,R.drawable.avatar));
        // With disk caching off, a changed picture on the server is fetched again instead of being
        // served from the disk cache.
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
        RequestOptions.circleCropTransform();
        options.centerCrop();
        options.circleCrop();
        // The URL is the base URL plus show_image_passager?id= and the id, e.g. id 42 gives
        // .../restfull/show_image_passager?id=42; the avatar placeholder shows while it loads.
        Glide.with(context).load(CommunFctAndConfig.url+"show_image_passager?id="+id)
                .apply(options)
                .into(imgv);
    }

}
