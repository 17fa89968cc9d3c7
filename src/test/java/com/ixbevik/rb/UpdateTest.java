/*
 * Drives the update check that runs when the list launches, against the server started by
 * startServer with a version code and the apk file to serve. A newer version leads to an offer
 * dialog, and its positive button starts the download under a progress dialog. The downloaded file
 * lands as SimpleNote.apk in AppConstants.apkDir, and an install prompt follows. Dialogs are read
 * through ShadowDialog.getLatestDialog and polled with waitFor, because they arrive
 * asynchronously. Other tests cover a download whose file has vanished, the storage permission
 * request, and a current version that is offered nothing.
 */
package com.ixbevik.rb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.ixbevik.rb.util.AppConstants;
import com.ixbevik.rb.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Updating the app */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionIsOfferedDownloadedAndOnlyASignedApkInstalled() throws Exception {
        // Each byte is set to i mod 256 (index 256 gives 0 again), so a truncated or reordered
        // download fails the byte comparison below.
        byte[] apkBytes = new byte[50_000];
        for (int i = 0; i < apkBytes.length; i++) {
            apkBytes[i] = (byte) i;
        }
        File served = temp.newFile("SimpleNote-2.apk");
        Files.write(served.toPath(), apkBytes);
        startServer(2, served);

        MainActivity main = launchList();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer's message is the updateVersion string, filled with the served version name and
        // its update text.
        assertEquals(app.getString(R.string.updateVersion, "2.0", "Faster lists"), message(offer));

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String installText = app.getString(R.string.nowInstall);
        // The nowInstall message only appears once the download has finished, so the file can be
        // compared after this wait.
        waitFor(() -> installText.equals(message(ShadowDialog.getLatestDialog())));
        File apk = new File(AppConstants.apkDir, "SimpleNote.apk");
        assertArrayEquals(apkBytes, Files.readAllBytes(apk.toPath()));

        // the served apk is not signed like the app: it is thrown away, not installed
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(apk.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedDownloadClosesItsProgressAndOffersNoInstall() throws Exception {
        File served = temp.newFile("SimpleNote-2.apk");
        startServer(2, served);
        launchList();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The served file is deleted after the offer is already showing, so the download request
        // made by the positive button below fails.
        assertTrue(served.delete());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        waitFor(() -> !progress.isShowing());
        // No dialog opened after the progress one, so no install prompt was offered.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.downloadFailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageIsAskedForAgainAfterOneDenial() {
        // With the permission denied and a rationale due, launching must request exactly
        // WRITE_EXTERNAL_STORAGE again.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = launchList();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        launchList();
        // Fifty rounds of idling with 10 ms sleeps, about half a second, give a late offer time to
        // show before the null check.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        // Tolerates a null dialog, and a dialog without a message view, so the helper can be
        // polled before any dialog exists.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
