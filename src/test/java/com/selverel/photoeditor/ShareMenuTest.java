/*
 * Checks what the share menu does for each choice: Gallery writes the edited photo to the public
 * Pictures folder, Email, Other and Facebook start intents that carry a file in the external cache
 * dir, Gallery can bring up the rate prompt, and stylus hover over the share button shows help.
 * Each test starts the activity through Host, opens the share menu and picks an entry with share,
 * and then reads the toasts, dialogs, started intents or saved files. The refused and missing
 * cases change Robolectric's shared state (permissions, package manager, active network, system
 * clock and Build fields) before or between shares to reach the other branches.
 */
package com.selverel.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.samsung.android.sdk.pen.Spen;
import com.selverel.host.Host;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Save and share, the rate prompt, S Pen help; then the refused and missing cases. */
@RunWith(RobolectricTestRunner.class)
public class ShareMenuTest {

    /**
     * The Robolectric application, used to reach the package manager, assets and connectivity
     * service whose shadows these tests change.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants the permission up front so Gallery saves straight away;
     * storageRefusedSavesNothingGrantedLaterSaves leaves it out so that the request is made.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Clicks the share button, picks the menu entry by its label, then settles so the chosen
     * action has run before the caller asserts.
     */
    static void share(MainActivity a, String choice) {
        a.findViewById(R.id.pe_btn_share).performClick();
        Host.choose(choice);
        Host.settle(a);
    }

    /**
     * Reads the whole file and decodes it from memory; a file that is not an image gives a null
     * bitmap.
     */
    static Bitmap decode(File file) throws Exception {
        byte[] data = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The newest picture saved to the gallery, or null. */
    static Bitmap lastPicture() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // list() gives null when the directory does not exist, and that case is handled like an
        // empty folder.
        String[] names = pictures.list();
        if (names == null || names.length == 0)
            return null;
        // Names are sorted as strings and the last one is taken, so "newest" holds only while
        // saved names sort in save order.
        Arrays.sort(names);
        return decode(new File(pictures, names[names.length - 1]));
    }

    /** The file that the intent started last (or the one inside its chooser) carries. */
    static File sentFile(MainActivity a, String action, String type) {
        // getNextStartedActivity removes the intent from the queue, which is why callers that need
        // the chooser first use peekNextStartedActivity and then call this.
        Intent intent = shadowOf(a).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals(type, intent.getType());
        // The stream Uri's path is used directly as a file path.
        return new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) with a tolerance of 6 each, and
     * ignores alpha, so JPEG loss passes; 0x102030 against 0x142536 differs by 4, 5 and 6 and
     * passes.
     */
    static void assertSameColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8)
            assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 6);
    }

    /**
     * Clicks one entry of the navigation bar by its position; 12 opens the frames and 13 the text
     * tool in these tests.
     */
    static void tapNavigation(MainActivity a, int index) {
        ((ViewGroup) a.findViewById(R.id.pe_container_navi)).getChildAt(index).performClick();
    }

    @Test
    public void galleryWritesTheEditedPhotoWithFrameAndText() throws Exception {
        grantStorage();
        MainActivity a = Host.start();
        share(a, "Gallery");
        assertEquals("Photo saved to the gallery", ShadowToast.getTextOfLatestToast());
        // The renderer's processed image is the reference that the saved file must match.
        Bitmap plain = lastPicture(), image = Host.renderer(a).processedImage;
        assertEquals(480, plain.getWidth());
        assertEquals(640, plain.getHeight());
        // Compares the centre and a point near the bottom-left corner, so a shifted or cropped
        // save would fail.
        assertSameColor(image.getPixel(240, 320), plain.getPixel(240, 320));
        assertSameColor(image.getPixel(20, 600), plain.getPixel(20, 600));

        // frame 1 (400 x 500, opening 320 x 420) scaled by 1.5 to take the 480 x 640 crop
        tapNavigation(a, 12);
        // The frame buttons sit in the first child of option page 10, and child 1 of that row is
        // frame 1.
        ViewGroup frames = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.pe_container_option)).getChildAt(10)).getChildAt(0);
        frames.getChildAt(1).performClick();
        Host.settle(a);
        share(a, "Gallery");
        Bitmap framed = lastPicture();
        // 400 x 1.5 = 600 and 500 x 1.5 = 750, so the saved image takes the size of the scaled
        // frame, not of the photo.
        assertEquals(600, framed.getWidth());
        assertEquals(750, framed.getHeight());
        Bitmap frame = BitmapFactory.decodeStream(app().getAssets().open("Frames/frame1.png"));
        // With the scale of 1.5, frame pixel (10, 10) lands at (15, 15) in the saved image.
        assertSameColor(frame.getPixel(10, 10), framed.getPixel(15, 15));

        // a text tapped onto the photo is drawn into the saved image
        tapNavigation(a, 13);
        View text = a.findViewById(R.id.pe_feature_text);
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        // A down at time 0 and an up 10 ms later at the same point make a tap in the centre of the
        // text view.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        share(a, "Gallery");
        Bitmap texted = lastPicture();
        int changed = 0;
        // Counts the pixels whose blue byte moved by more than 40 against the framed save; both
        // images are 600 x 750 because the frame is still applied.
        for (int i = 0; i < 600; i++)
            for (int j = 0; j < 750; j++)
                if (Math.abs((texted.getPixel(i, j) & 0xff) - (framed.getPixel(i, j) & 0xff)) > 40)
                    changed++;
        // More than 500 changed pixels out of 450,000 shows that text was drawn, without depending
        // on its exact look.
        assertTrue(changed > 500);
    }

    @Test
    public void emailAttachesTheShareFile() throws Exception {
        // Registers a handler for mailto: so the app finds an email app; without it the share
        // shows the "No email app" dialog instead.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), new ResolveInfo());
        MainActivity a = Host.start();
        share(a, "Email");
        // Peeked, not taken, so sentFile can still read the same intent afterwards.
        Intent chooser = shadowOf(a).peekNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My edited photo", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Here is a photo I edited with Photo Editor.", email.getStringExtra(Intent.EXTRA_TEXT));
        File file = sentFile(a, Intent.ACTION_SEND, "message/rfc822");
        // The attachment lives in the external cache dir, and this test grants no storage
        // permission.
        assertEquals(a.getExternalCacheDir(), file.getParentFile());
        assertEquals(640, decode(file).getHeight());
    }

    @Test
    public void otherSendsTheShareFile() throws Exception {
        MainActivity a = Host.start();
        share(a, "Other");
        // With Other the intent carries the image/jpeg type instead of message/rfc822.
        File file = sentFile(a, Intent.ACTION_SEND, "image/jpeg");
        assertEquals(a.getExternalCacheDir(), file.getParentFile());
        Bitmap sent = decode(file);
        assertEquals(480, sent.getWidth());
        assertSameColor(Host.renderer(a).processedImage.getPixel(240, 320), sent.getPixel(240, 320));
    }

    @Test
    public void facebookNeedsItsAppThenGetsTheImage() throws Exception {
        MainActivity a = Host.start();
        share(a, "Facebook");
        // Without the package, the share shows a toast and starts nothing.
        assertEquals("Facebook not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = ShareDialog.FACEBOOK_PACKAGE;
        // Installing a package with that name is enough for the second share to go through.
        shadowOf(app().getPackageManager()).installPackage(facebook);
        share(a, "Facebook");
        Intent intent = shadowOf(a).peekNextStartedActivity();
        // The started intent is addressed to the Facebook package itself.
        assertEquals(ShareDialog.FACEBOOK_PACKAGE, intent.getPackage());
        assertEquals(640, decode(sentFile(a, Intent.ACTION_SEND, "image/jpeg")).getHeight());
    }

    /** A fresh start of the app: onCreate with no saved state. */
    static void launch(int times) {
        // Each pass creates and destroys a new activity, which counts as one launch for the rate
        // prompt's launch count.
        for (int i = 0; i < times; i++)
            Robolectric.buildActivity(MainActivity.class).create().destroy();
    }

    /** The rate prompt if share > Gallery brought it up, else null. */
    static AlertDialog ratePrompt(MainActivity a) {
        // Shares to the Gallery, so storage must be granted, then looks at the latest alert
        // dialog.
        share(a, "Gallery");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check keeps other dialogs from being taken for the rate prompt.
        boolean rate = dialog.isShowing() && "Rate Photo Editor".equals(shadowOf(dialog).getTitle().toString());
        return rate ? dialog : null;
    }

    static void answer(MainActivity a, AlertDialog dialog, int button) {
        // Clicks the button and settles, so whatever the answer starts has run before the caller
        // checks.
        dialog.getButton(button).performClick();
        Host.settle(a);
    }

    @Test
    public void rateNowOpensTheStorePage() {
        grantStorage();
        launch(8); // the first launch, then 7 counted
        // Six days get past the five-day wait that
        // ratePromptNeedsDaysLaunchesAndInternetLaterAndNever shows is needed.
        ShadowSystemClock.advanceBy(Duration.ofDays(6));
        MainActivity a = Host.start(); // the 8th counted launch
        answer(a, ratePrompt(a), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.selverel.photoeditor", store.getDataString());
        // After rating, the next Gallery save no longer brings the prompt up.
        assertNull(ratePrompt(a));
    }

    @Test
    public void penHoverShowsTheButtonsHelp() {
        // Sets Build.MANUFACTURER by reflection, together with the installed library package and
        // the pen feature below; the missing-library test shows that without the package an
        // install prompt comes up instead.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        PackageInfo pen = new PackageInfo();
        pen.packageName = Spen.LIBRARY_PACKAGE;
        shadowOf(app().getPackageManager()).installPackage(pen);
        shadowOf(app().getPackageManager()).setSystemFeature(Spen.FEATURE_PEN, true);
        MainActivity a = Host.start();
        View faq = a.findViewById(R.id.pe_faq);
        View share = a.findViewById(R.id.pe_btn_share);
        // The help panel starts hidden.
        assertEquals(View.INVISIBLE, faq.getVisibility());

        // A stylus hover-enter on the share button shows the help title and the share button's
        // help text.
        share.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_ENTER));
        assertEquals(View.VISIBLE, faq.getVisibility());
        assertEquals("Help", ((TextView) a.findViewById(R.id.faq_title)).getText().toString());
        assertEquals(a.getString(R.string.faq_share), ((TextView) a.findViewById(R.id.faq_message)).getText().toString());
        share.dispatchGenericMotionEvent(hover(MotionEvent.ACTION_HOVER_EXIT));
        Host.screen(a); // the fade-out starts on the next frame and ends 200 ms later
        Host.settle(a);
        // A second frame and settle let the 200 ms fade finish before visibility is checked.
        Host.screen(a);
        Host.settle(a);
        assertEquals(View.INVISIBLE, faq.getVisibility());
    }

    static MotionEvent hover(int action) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        // Marking the source as a stylus is what makes the hover count as S Pen input.
        event.setSource(InputDevice.SOURCE_STYLUS);
        return event;
    }

    // The refused and missing cases

    @Test
    public void storageRefusedSavesNothingGrantedLaterSaves() throws Exception {
        MainActivity a = Host.start();
        share(a, "Gallery");
        // With no grant, the first Gallery share requests the storage permission instead of
        // saving.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // After a refusal no picture is written; the next share asks again, and granting then
        // saves the 640-high image.
        Host.answerPermissions(a, false);
        Host.settle(a);
        assertNull(lastPicture());
        share(a, "Gallery");
        Host.answerPermissions(a, true);
        Host.settle(a);
        assertEquals(640, lastPicture().getHeight());
    }

    /**
     * Dismisses the dialog after checking it, so the next check cannot pass on the same dialog
     * still showing.
     */
    static void assertDialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
    }

    @Test
    public void noEmailAppOrNoInternetGiveTheirDialogs() {
        MainActivity a = Host.start();
        // No handler is registered for mailto: here, so Email gets the "No email app" dialog.
        share(a, "Email");
        assertDialog("No email app");
        // A null active network makes both Email and Facebook show the internet dialog and start
        // no activity.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        share(a, "Email");
        assertDialog("No internet connection");
        share(a, "Facebook");
        assertDialog("No internet connection");
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void ratePromptNeedsDaysLaunchesAndInternetLaterAndNever() {
        grantStorage();
        launch(8);
        MainActivity a = Host.start();
        assertNull(ratePrompt(a)); // 8 launches but not 5 days yet
        ShadowSystemClock.advanceBy(Duration.ofDays(6));
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline, the prompt stays away even after enough days and launches; the saved network
        // info is restored after.
        shadowOf(network).setActiveNetworkInfo(null);
        assertNull(ratePrompt(a));
        shadowOf(network).setActiveNetworkInfo(online);
        answer(a, ratePrompt(a), AlertDialog.BUTTON_NEUTRAL); // later
        // After "later", three more launches are not enough and a fourth brings the prompt back.
        launch(3);
        assertNull(ratePrompt(a));
        launch(1);
        answer(a, ratePrompt(a), AlertDialog.BUTTON_NEGATIVE); // never
        // After "never", eight more launches still give no prompt.
        launch(8);
        assertNull(ratePrompt(a));
    }

    @Test
    public void missingPenLibraryAsksToInstallUntilNever() {
        // A samsung device without the S Pen library package installed gets the install prompt
        // when it starts.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
        MainActivity a = Host.start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Install the S Pen library?", shadowOf(prompt).getTitle().toString());
        answer(a, prompt, AlertDialog.BUTTON_NEGATIVE); // never
        Host.start();
        // The second start shows no new prompt, so the latest dialog is still the answered one,
        // which is no longer showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
