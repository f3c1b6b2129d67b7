// Stand-in for the Facebook SDK's ShareDialog: hands the photos to the Facebook app
// (com.facebook.katana) with a send intent; each photo is written as a JPEG to the app's external
// cache folder first so that the other app can read it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ShareDialog {

    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** One photo goes with ACTION_SEND, more with ACTION_SEND_MULTIPLE. */
    public void show(SharePhotoContent content) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (SharePhoto photo : content.getPhotos()) {
            File file = new File(mActivity.getExternalCacheDir(), "facebook_share" + uris.size() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.getBitmap().compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                Log.e("ShareDialog", "could not write " + file, e);
                return;
            }
            uris.add(Uri.fromFile(file));
        }

        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("image/jpeg");
        if (uris.size() == 1)
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        else
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mActivity.startActivity(intent);
    }
}
