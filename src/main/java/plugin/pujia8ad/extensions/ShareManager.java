/*
 * Shares a message and optional image through the system share sheet, and opens URLs. A lazily
 * created singleton must get Initialize before use, since every path uses the stored activity.
 * openShareDialog runs on the UI thread and checks storage permissions. It copies the image into
 * the public pictures folder and sends it with the text. If the copy fails, it sends text only.
 */
package plugin.pujia8ad.extensions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ShareManager {

    private static ShareManager Instance = null;
    private Activity _appActivity = null;
    private boolean isLoaded = false;

    /**
     * Created on first call and reused for later calls.
     */
    public static ShareManager GetInstance() {
        if (Instance == null) {
            Instance = new ShareManager();
        }
        return Instance;
    }

    public void Initialize(final Activity activity) {
        isLoaded = true;
        _appActivity = activity;
    }

    public void openShareDialog(final String message, final String imagePath) {
        _appActivity.runOnUiThread(new Runnable() {
            public void run() {
                // Message and path are saved before the permission check, so they hold the latest
                // request even when sharing is refused.
                _shareMessage = message;
                _shareImagePath = imagePath;

                if (ContextCompat.checkSelfPermission(_appActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(_appActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // If either storage permission is missing, a short toast is shown and nothing
                    // is shared; no permission request is made.
                    Toast.makeText(_appActivity, "APP权限不足，无法取外部存储权限", Toast.LENGTH_SHORT).show();
                } else {
                    viewShareIntent(_shareMessage, _shareImagePath);
                }
            }
        });
    }

    private void viewShareIntent(String message, String imagePath) {

        // A null URI means the read or write failed, which selects the text-only branch.
        Uri uri = getSharePictureUri(imagePath);

        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, message); // 添加自定义文字
            intent.putExtra(Intent.EXTRA_STREAM, uri); // 添加图片
            _appActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            _appActivity.startActivity(intent);
        }
    }

    private String _shareImagePath;
    private String _shareMessage;

    private static Uri getSharePictureUri(String imagePath) {
        byte[] b;
        try {
            b = readFileToByte(imagePath);
        } catch (Exception e) {
            Log.e("Error:", e.getMessage());
            return null;
        }

        File savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The fixed name means each share overwrites the previous copy.
        File shareFile = new File(savePath, "screenshot.jpeg");

        if (!savePath.exists()) {
            // mkdir creates only the last directory level.
            savePath.mkdir();
        }
        try {
            FileOutputStream out = new FileOutputStream(shareFile);
            try {
                out.write(b);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            Log.e("Debug", ex.getMessage());
            return null;
        }

        return Uri.fromFile(shareFile);

    }

    private static byte[] readFileToByte(String filePath) throws Exception {
        FileInputStream fin = new FileInputStream(filePath); //read the file
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads one byte per call until read returns -1 at end of file; an empty file yields an
        // empty array.
        byte[] temp = new byte[1];
        try {
            while (fin.read(temp) > 0) {
                bos.write(temp);//writing to the output stream
            }
        } finally {
            // Both streams are closed even when reading throws, and the exception still reaches
            // the caller.
            bos.close();
            fin.close();
        }
        return bos.toByteArray();
    }

    public void OpenUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app handles the URI, startActivity throws ActivityNotFoundException.
        _appActivity.startActivity(intent);
    }
}
