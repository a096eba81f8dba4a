/*
 * Static helpers that hand work to Android through mContext, which must be assigned before any
 * call. Most start an intent for mail, dialing, contacts, web pages, sharing or the camera. Others
 * show or hide the web view and loading spinner held by MainActivity. The intent helpers catch and
 * log failures such as a missing handler app, except shareImageViaIntent and launchCameraForPhoto,
 * which let exceptions reach the caller. UI changes are posted with runOnUiThread, so they can be
 * called from any thread and take effect later.
 */
package com.valnezo.troika;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
    public static MainActivity mContext;
    public static GLSurfaceView mView;

    public static void sendEmail(String e_mail, String subject, String text) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            
            // The recipient goes into a one-element array because EXTRA_EMAIL expects an array of
            // addresses.
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{e_mail});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            // The chooser lets the user pick the mail app, and it is started with request code 0.
            mContext.startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 0);
        } catch (Exception e) {
            Log.e("RRR", "RRR: Failed to send mail", e);
        }
    }

    public static void dial(String number) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in; the user must still
            // place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + number));
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("RRR", "RRR: Failed to invoke call", e);
        }

    }

    public static void addNewContact(String name, String phone, String email, String address) {
        try {
            // Opens the contacts insert screen prefilled with the four values; nothing is saved
            // until the user confirms there.
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("RRR", "RRR: Failed to add new contact", e);
        }

    }

    public static void visitPage(String aUrl) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(aUrl));
            mContext.startActivity(i);
        } catch (Exception e) {
            Log.e("RRR", "RRR: Failed to visit page", e);
        }

    }

    public static void shareViaMailIntent(String aUrl, String aIntentIdent, String aTitle, String aMsgBody) {
        try {
            // aIntentIdent is used as the path of the PNG to attach. It is sent as a file Uri,
            // with read permission granted to the receiving app.
            File sendFileName = new File(aIntentIdent);
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("image/png");
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(sendFileName));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, aTitle);
            emailIntent.putExtra(Intent.EXTRA_TEXT, aMsgBody);
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(Intent.createChooser(emailIntent, "Send"));

        } catch (Exception e) {
            Log.e("RRR", "RRR: Failed to share via mail", e);
        }

    }

    @SuppressLint("SimpleDateFormat") 
    public static String getCurrentDate() {
        // Produces fourteen digits, from year down to seconds, in the default time zone; because
        // the width is fixed, sorting the strings also sorts them by time.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        return dateFormat.format(cal.getTime());
    }

    public static void popupWebView(final String url, final int aX, final int aY, final int left, final int top) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("RRR Java", "otwieram page:" + url);
                // aX and aY are the width and height in pixels, and left and top are margins from
                // the parent's edges. The layout is shown and raised above its siblings before the
                // page starts loading.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aX, aY);

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                MainActivity.mWebViewLayout.setLayoutParams(layoutParams);
                MainActivity.mWebViewLayout.setBackgroundColor(android.graphics.Color.WHITE);

                MainActivity.mWebView.setBackgroundColor(android.graphics.Color.WHITE);

                MainActivity.mWebViewLayout.setVisibility(View.VISIBLE);
                MainActivity.mWebViewLayout.bringToFront();
                MainActivity.mWebView.loadUrl(url);
            }
        });
    }

    static void closeWebView() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE hides the web view but keeps its space in the layout, while
                // hideLoadingSpinner uses GONE instead.
                MainActivity.mWebViewLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static String mPicturePath = null;

    public static void showLoadingSpinner(String temp, final int aX, final int aY, final int left, final int top) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aX, aY);

                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                // Shows the spinner layout above its siblings, with its content centred on both
                // axes.
                MainActivity.mLoadingSpinnerLayout.setVisibility(View.VISIBLE);
                MainActivity.mLoadingSpinnerLayout.bringToFront();
                MainActivity.mLoadingSpinnerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        });
    }

    static void hideLoadingSpinner() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.mLoadingSpinnerLayout.setVisibility(View.GONE);
            }
        });
    }

    public static String getSystemLanguage() {
        String tempLocal = java.util.Locale.getDefault().getLanguage();
        // Lower-casing with Locale.US keeps the result independent of locale-specific case rules,
        // such as the Turkish dotted and dotless i.
        tempLocal = tempLocal.toLowerCase(Locale.US);
        Log.w("RRR", "Language: " + tempLocal);
        return tempLocal;
    }

    /**
     * Returns 1 when an active network reports it is connected, and 0 otherwise, including when
     * getActiveNetworkInfo gives null because there is no active network.
     */
    public static int isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        boolean is_network_available = false;
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected()) {
                is_network_available = true;
            }
           
        }
        if(activeNetworkInfo!= null && is_network_available){
            return 1;
        }else{
            return 0;
        }
        
    }

    public static void shareImageViaIntent(String aImageSrc, String aImageType) {
        File file = new File(aImageSrc);

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        // aImageType is the MIME type that receiving apps filter on.
        sharingIntent.setType(aImageType);

        sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        // There is no try block here, so a failure such as a missing handler app throws to the
        // caller.
        mContext.startActivity(Intent.createChooser(sharingIntent, "Share image using"));
    }
    
    
    public static Uri imageUri = null;

    public static void launchCameraForPhoto(String aPhotoPath,  int aBackOrFront) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photo = new File(aPhotoPath);
        
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        // With EXTRA_OUTPUT the camera app writes the full-size photo to this file instead of
        // returning a thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        // The target path, and below its Uri, are stored in static fields before the camera
        // activity starts.
        mPicturePath = aPhotoPath;
        
        mContext.setResult(Activity.RESULT_OK, intent);

        
        imageUri = Uri.fromFile(photo);
        
        // Started with startActivity, not for a result, so completion is not reported back through
        // onActivityResult.
        mContext.startActivity(intent);
        
    }

}
