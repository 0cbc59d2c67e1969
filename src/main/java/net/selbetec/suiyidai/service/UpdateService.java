/*
 * Downloads an APK on the IntentService worker thread, saves it in private storage and opens the
 * system installer on it through a FileProvider URI. A failed download deletes the partial file
 * and returns before the installer is started.
 */
package net.selbetec.suiyidai.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载新版本的安装包，下载完交给系统安装器。
 */
public class UpdateService extends IntentService {

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String downloadUrl = intent.getStringExtra("DownLoadUrl");
        String versionName = intent.getStringExtra("versionName");
        // Private app storage needs no storage permission; the installer reads the file only
        // through the URI granted below.
        File dir = new File(getFilesDir(), "update");
        dir.mkdirs();
        // The file is named by version, so downloading the same version again overwrites the
        // earlier file; a missing extra gives "suiyidai_null.apk".
        File apk = new File(dir, "suiyidai_" + versionName + ".apk");
        // execute blocks, which is allowed here because onHandleIntent does not run on the main
        // thread; try-with-resources closes both the response and the file.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).execute();
             OutputStream out = new FileOutputStream(apk)) {
            if (!response.isSuccessful()) {
                // HTTP errors are turned into an IOException so they share the cleanup path below.
                throw new IOException("download failed: " + response.code());
            }
            out.write(response.body().bytes());
        } catch (IOException e) {
            e.printStackTrace();
            apk.delete();
            return;
        }
        // The authority must match the provider declared in the manifest, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is required to start an activity from a service, and the grant lets the
        // installer read the file.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(install);
    }
}
