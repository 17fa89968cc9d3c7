/*
 * Checks a server for a newer app version, downloads the apk to external storage and hands it to
 * the system installer. checkUpdate first looks for an already downloaded SimpleNote.apk with a
 * version higher than the installed one and offers to install it; otherwise it deletes that file
 * and asks the server. A positive reply stores the download URL and shows the update dialog, whose
 * button starts the background download. When the download ends, the install dialog appears, and
 * installing goes ahead only if the file's package name and signing certificates match the running
 * app.
 */
package com.ixbevik.rb.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.ixbevik.rb.R;
import com.ixbevik.rb.view.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * The util in charge of update logic
 * it will request the latest version from server and offer to download it when the server reports a newer one
 * */
public class UpdateManager {

    /**
     * Used for dialogs, toasts, package lookups and starting the installer; the constructor
     * requires it to be MainActivity.
     */
    private Context context;
    private AlertDialog updateDialog;
    private AlertDialog installDialog;
    private ProgressDialog progressDialog;
    private String downloadUrl;
    /**
     * Cleared when the progress dialog is dismissed; after that, updateProgress no longer touches
     * the dialog.
     */
    private boolean progressShowing = true;
    /**
     * When false, a server reply with a code other than 1 is ignored silently; when true, its
     * message is shown as a toast.
     */
    private boolean manualCheck = false;

    public UpdateManager(Context context){
        this.context = context;
        // The cast throws ClassCastException for any context that is not MainActivity; the storage
        // permission request starts here, before any check.
        PermissionUtil.requestPermissions((MainActivity)context);
    }

    public void checkUpdate(boolean _manualCheck){
        manualCheck = _manualCheck;

        // if there is already a downloaded apk file, then check its version
        if(getApkVersionCode() > getCurrentVersionCode()){
            showInstallDialog();
        }else {
            // remove the old downloaded apk file before start checking update
            deleteOldApk();
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // The installed version code goes into the query, e.g. serverUrl() +
            // "update?version_code=5". The reply is parsed as JSON in handleUpdateResponse, and a
            // failed request is only logged.
            httpClient.get(AppConstants.serverUrl() + "update?version_code=" + getCurrentVersionCode(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.e("ee", "Update:" + response);
                    handleUpdateResponse(response);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.e("ee", "Update Failure:" + error.toString());
                }
            });
        }
    }

    /**
     * get the version code of the apk file we just downloaded
     */
    private int getApkVersionCode(){
        // Stays -1 if the file is absent, cannot be parsed as a package, or fails the signature
        // check.
        int versionCode = -1;
        String apkPath = AppConstants.apkDir + "SimpleNote.apk";
        File file = new File(apkPath);
        if(file.exists()) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (info != null && isSignedLikeCurrentApp(apkPath)) {
                versionCode = info.versionCode;
            }
        }
        return versionCode;
    }

    /**
     * check that the apk file belongs to this package and carries the same signing certificates
     */
    private boolean isSignedLikeCurrentApp(String apkPath){
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the certificate arrays element by element, so they must match
            // in count and order. An archive with no signatures, a different package name or any
            // exception during lookup yields false.
            return archive != null && context.getPackageName().equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void deleteOldApk(){
        String apkPath = AppConstants.apkDir + "SimpleNote.apk";
        File file = new File(apkPath);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * handle update response
     * @param response
     */
    private void handleUpdateResponse(String response){
        try {
            // The expected reply has message and code fields and, when code is 1, a result object
            // with version_name, update_url and update_content. A missing field or malformed JSON
            // throws and is only printed, so no dialog appears.
            JSONObject object = new JSONObject(response);
            String message = object.getString("message");
            int status = object.getInt("code");
            if(status==1){
                JSONObject result = object.getJSONObject("result");
                String version = result.getString("version_name");
                // Kept in a field because the download starts later, from the dialog button.
                downloadUrl = result.getString("update_url");
                String updateContent = result.getString("update_content");
                showUpdateDialog(version,updateContent);
            }else {
                if(manualCheck){
                    System.out.println("" + message);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDialog(String version, String updateContent){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.remind));
        String message = String.format(context.getString(R.string.updateVersion), version, updateContent);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.nowDownLoad), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk();
            }
        });
        builder.setNegativeButton(context.getString(R.string.nextUodate), null);
        // The dialog is built once and reused. Later calls only refresh its message, so the button
        // listeners from the first build stay in place.
        if(updateDialog == null){
            updateDialog = builder.create();
        }
        updateDialog.setMessage(message);
        updateDialog.show();
    }

    private void showProgressDialog(){
        // A new horizontal dialog is created for each download, scaled from 0 to 100 to match the
        // percentages the download task publishes.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(context.getString(R.string.progress));
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressShowing = false;
            }
        });
    }

    private void updateProgress(int progress){
        if(progressShowing){
            progressDialog.setProgress(progress);
            // Reaching 100 dismisses the dialog, which fires the dismiss listener and clears
            // progressShowing, so later updates are ignored.
            if(progress == 100){
                progressDialog.dismiss();
            }
        }
    }

    private void showInstallDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.remind));
        builder.setMessage(context.getString(R.string.nowInstall));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.nowUpdate), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                installApk();
            }
        });
        builder.setNegativeButton(context.getString(R.string.nextUodate), null);
        if(installDialog == null){
            installDialog = builder.create();
        }
        installDialog.show();
    }

    /**
     * async task to download the apk file
     */
    private void downloadApk(){
        showProgressDialog();
        // doInBackground runs on a worker thread and delegates to download. onProgressUpdate and
        // onPostExecute run on the UI thread and forward to reportProgress and finishDownload,
        // which touch the dialogs. The failed flag is written in the background and read in
        // onPostExecute.
        new AsyncTask<Void, Integer, Void>() {
            private boolean failed;

            @Override
            protected void onProgressUpdate(Integer... values) {
                reportProgress(values);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                finishDownload(aVoid);
            }

            protected Void download(Void... params) {
                File dirs = new File(getDownloadDir());
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                // Any earlier file with the same name is deleted first, so each download writes a
                // fresh file.
                File file = new File(dirs.getAbsolutePath(), "SimpleNote.apk");
                if (file.exists()) {
                    file.delete();
                }
                HttpURLConnection connection = null;
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    URL url = new URL(downloadUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(8 * 1000);
                    connection.setDoInput(true);
                    // The length reported by the server is the denominator for the progress
                    // percentage.
                    int fileLength = connection.getContentLength();
                    fos = new FileOutputStream(file);
                    is = connection.getInputStream();
                    byte[] buff = new byte[2048];
                    int count = 0;
                    int totalLen = 0;
                    int percent = 0;
                    while ((count = is.read(buff)) != -1) {
                        fos.write(buff, 0, count);
                        fos.flush();
                        totalLen += count;
                        // Float division keeps the fraction: with 1,024 of 4,096 bytes read, 0.25
                        // times 100 gives 25, which is published.
                        percent = (int) ((float) totalLen / (float) fileLength * 100);
                        System.out.println(percent);
                        publishProgress(percent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    // Streams and the connection are closed on both success and failure; an error
                    // while closing is printed but does not set failed.
                    try {
                        if (fos != null) fos.close();
                        if (is != null) is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (connection != null) connection.disconnect();
                }
                return null;
            }

            protected void reportProgress(Integer... params) {
                updateProgress(params[0]);
            }

            protected void finishDownload(Void aVoid) {
                super.onPostExecute(aVoid);
                // The dialog can still be open when the download failed before reaching 100
                // percent, so it is dismissed here.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (failed) {
                    Toast.makeText(context, R.string.downloadFailed, Toast.LENGTH_SHORT).show();
                } else {
                    // Only a download without exceptions leads to the install prompt; installApk
                    // then checks the file's signature again.
                    showInstallDialog();
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
               return download(params);
            }
        }.execute();
    }

    private static String getDownloadDir() {
        // While external storage is mounted, returns the absolute path of apkDir and creates the
        // directory if needed.
        if (isExternalStorageMounted()) {
            File file = new File(AppConstants.apkDir);
            if(!file.exists()){
                file.mkdirs();
            }
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    private static boolean isExternalStorageMounted() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    private void installApk(){
        String apkPath = AppConstants.apkDir + "SimpleNote.apk";
        File apkFile = new File(apkPath);
        // The signature is checked again right before installing; a file that fails is deleted and
        // the method returns without any message.
        if (!isSignedLikeCurrentApp(apkPath)) {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // The package archive MIME type is what routes this file URI to the system package
        // installer.
        intent.setDataAndType(Uri.fromFile(apkFile),"application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private int getCurrentVersionCode() {
        PackageManager manager = context.getPackageManager();
        // Stays 0 if the package lookup fails, and the update check then sends 0 as the current
        // version.
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }
}
