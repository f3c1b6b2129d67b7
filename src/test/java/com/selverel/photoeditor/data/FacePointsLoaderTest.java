/*
 * Checks FacePointsLoader against FacePoints: loading the points of the plist model, writing them
 * to a data stream and reading them back, the offline fallback when detection finds no server or
 * no network, and reading a server's answer from a local HTTP server. Detection runs as an
 * AsyncTask, so the tests hold its background work in a PausedExecutorService and then drain it
 * and idle the main looper before checking the points and the delegate calls.
 */
package com.selverel.photoeditor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.selverel.libs.net.MFClient;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** FacePointsLoader: the model's points from its plist, offline detection, the saved points. */
@RunWith(RobolectricTestRunner.class)
public class FacePointsLoaderTest {

    /**
     * Points are compared to within 0.01 on each axis.
     */
    static void assertPoint(float x, float y, Vector2D p) {
        assertEquals(x, p.x, 0.01f);
        assertEquals(y, p.y, 0.01f);
    }

    @Test
    public void modelPointsFromThePlistSurviveSaveAndLoad() throws Exception {
        FacePoints fps = new FacePoints();
        // Reads the model's points from the plist asset into fps.
        new FacePointsLoader(fps).loadDataFromPlist("Models/models.plist");

        assertPoint(352, 256, fps.getFacePoint(13));
        assertPoint(240, 488, fps.getFacePoint(24));
        assertTrue(fps.getIsMouthOpen());
        assertEquals(127f, fps.getFaceBox().y, 0f);
        assertEquals(409f, fps.getFaceBox().height, 0f);
        assertPoint(305, 290, fps.getIrisCenter(false));
        assertEquals(15, fps.getIrisRadius(true));

        fps.setIris(170.5f, 291.25f, 14, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new FacePointsLoader(fps).saveDataToFileStream(new DataOutputStream(bytes));
        // 8 x 25 + 25 = 225 bytes, so any change to the stream layout changes this count.
        assertEquals(8 * 25 + 25, bytes.size());

        FacePoints back = new FacePoints();
        new FacePointsLoader(back).loadDataFromFileStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // All 25 face points come back the same after the round trip.
        for (int i = 0; i < 25; i++) {
            assertPoint(fps.getFacePoint(i).x, fps.getFacePoint(i).y, back.getFacePoint(i));
        }
        assertTrue(back.getIsMouthOpen());
        assertPoint(170.5f, 291.25f, back.getIrisCenter(true));
        assertEquals(14, back.getIrisRadius(true));
        // The iris set on one side reads back as 14, while the other side keeps the 15 from the
        // plist.
        assertEquals(15, back.getIrisRadius(false));
    }

    /** The offline points of a 900x600 photo with no face found, in the centred default box. */
    static void assertOfflineDefaults(FacePoints fps) {
        // A 200-high box centred in the 600-high photo starts at y = 200, so the eye line at 40%
        // of it lies at y = 280.
        MFRect box = fps.getFaceBox();
        assertEquals(300f, box.x, 0f);
        assertEquals(200f, box.height, 0f);
        // eyes on the line at 40% of the box, open 0.3 of their width; brows and irises from the eyes
        assertPoint(330, 280, fps.getFacePoint(0));
        assertPoint(371.25f, 255.25f, fps.getFacePoint(1));
        assertPoint(570, 280, fps.getFacePoint(6));
        assertPoint(371.25f, 218.125f, fps.getFacePoint(9));
        assertPoint(578.25f, 238.75f, fps.getFacePoint(13));
        assertPoint(528.75f, 280, fps.getIrisCenter(false));
        assertEquals(20, fps.getIrisRadius(false));
        // lips at the bottom of the box, the inner one inside the outer, mouth closed
        assertPoint(450, 369.17f, fps.getFacePoint(16));
        assertPoint(450, 371.1f, fps.getFacePoint(22));
        assertFalse(fps.getIsMouthOpen());
    }

    @Test
    public void withoutAServerDetectionFallsBackToTheOfflineDefaults() {
        // A blank photo, in which no face can be found.
        Bitmap photo = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        // A one-slot array so the lambda can count delegate calls.
        final int[] detected = new int[1];
        FacePoints fps = new FacePoints();
        FacePointsLoader loader = new FacePointsLoader(fps);
        loader.setDelegate(sender -> detected[0]++);

        // online: the server task runs in the background, finds no server and hands over to offline
        PausedExecutorService background = new PausedExecutorService();
        // Holds the AsyncTask's background work until runAll, so the test can see that
        // detectFacePoints returned before the delegate was told.
        ShadowPausedAsyncTask.overrideExecutor(background);
        loader.detectFacePoints(photo);
        assertEquals(0, detected[0]);
        background.runAll();
        // Idling the main looper delivers the task's result, and only then is the delegate called.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detected[0]);
        assertOfflineDefaults(fps);

        // offline: the delegate is told before detectFacePoints returns
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network sends detection straight down the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Resets the points first, so the second assertOfflineDefaults shows that they were
        // computed again.
        fps.set(new FacePoints());
        loader.detectFacePoints(photo);
        assertEquals(2, detected[0]);
        assertOfflineDefaults(fps);
        // The offline detection reports false when given no bitmap.
        assertFalse(loader.detectFacePointsOffline(null));
    }

    /** The server finds the eyes and the outer lip, but no inner lip: the mouth counts as closed. */
    @Test
    public void serverPointsWithoutAnInnerLipGiveAClosedMouth() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the server address.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read in full before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            byte[] body = ("[150,100,150,150, 165,140,180,132,195,140,180,148, 255,140,270,132,285,140,270,148,"
                    + " 200,190,215,184,225,186,235,184,250,190,225,200]").getBytes();
            // The content length is the body length, so the client reads exactly the fixed answer.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The system property points MFClient at this local server; it is cleared in the finally
        // block.
        System.setProperty(MFClient.SERVER_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
        try {
            FacePoints fps = new FacePoints();
            PausedExecutorService background = new PausedExecutorService();
            ShadowPausedAsyncTask.overrideExecutor(background);
            new FacePointsLoader(fps).detectFacePoints(Bitmap.createBitmap(450, 300, Bitmap.Config.ARGB_8888));
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();

            // The pair 215,184 from the answer becomes face point 15.
            assertPoint(215, 184, fps.getFacePoint(15));
            assertFalse(fps.getIsMouthOpen());
            // the inner lip's top, a quarter of the outer lip's height above its centre
            assertPoint(225, 187.07f, fps.getFacePoint(22));
        } finally {
            // Clearing the property and stopping the server keep later tests from reaching this
            // server.
            System.clearProperty(MFClient.SERVER_PROPERTY);
            server.stop(0);
        }
    }
}
