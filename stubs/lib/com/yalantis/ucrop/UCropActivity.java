// Stand-in for uCrop (com.yalantis:ucrop), written for this project: with no crop screen, it cuts
// the largest centred rectangle of the requested aspect ratio (the whole image when there is
// none), writes it to the destination Uri and finishes with the result.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    public static final int NONE = 0;
    public static final int SCALE = 1;
    public static final int ROTATE = 2;
    public static final int ALL = 3;

    private static final String TAG = "UCropActivity";
    /** Longer side of the decoded source at most this, to bound memory. */
    private static final int MAX_DECODE_SIDE = 4096;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE);
        if (title != null) setTitle(title);
        if (intent.hasExtra(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(intent.getIntExtra(UCrop.EXTRA_STATUS_BAR_COLOR, 0));
        }
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
            float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
            crop(source, destination, ratioX, ratioY);
            // Only the output Uri goes back here, while uCrop's result also carries the crop's
            // aspect ratio, image width and height, and offsets.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "crop failed", e);
            // A failed crop ends with RESULT_CANCELED in this stub, while uCrop's own activity
            // ends a failure with UCrop.RESULT_ERROR and puts the error in the result intent.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void crop(Uri source, Uri destination, float ratioX, float ratioY) throws IOException {
        if (source == null || destination == null) throw new IOException("source or destination missing");
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, opts);
        }
        if (opts.outWidth <= 0 || opts.outHeight <= 0) throw new IOException("not an image: " + source);
        int sample = 1;
        while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_DECODE_SIDE) sample *= 2;
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, opts);
        }
        if (bitmap == null) throw new IOException("cannot decode " + source);

        int degrees = rotationOf(source);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // size of the upright image, then the crop rectangle in the stored (unrotated) image
        boolean turned = degrees == 90 || degrees == 270;
        int w = turned ? bitmap.getHeight() : bitmap.getWidth();
        int h = turned ? bitmap.getWidth() : bitmap.getHeight();
        int cw = w, ch = h;
        if (ratioX > 0 && ratioY > 0) {
            float ratio = ratioX / ratioY;
            if ((float) w / h > ratio) cw = Math.max(1, Math.round(h * ratio));
            else ch = Math.max(1, Math.round(w / ratio));
        }
        int sw = turned ? ch : cw;
        int sh = turned ? cw : ch;
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - sw) / 2, (bitmap.getHeight() - sh) / 2,
                sw, sh, matrix, true);

        // The format follows the destination's extension in this stub, while uCrop takes it from
        // its options and writes JPEG unless told otherwise.
        Bitmap.CompressFormat format = pathOf(destination).toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = create(destination)) {
            if (!cropped.compress(format, JPEG_QUALITY, out)) throw new IOException("cannot encode " + destination);
        } finally {
            if (cropped != bitmap) cropped.recycle();
            bitmap.recycle();
        }
    }

    private int rotationOf(Uri uri) {
        try (InputStream in = open(uri)) {
            return new ExifInterface(in).getRotationDegrees();
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private InputStream open(Uri uri) throws IOException {
        if (isFile(uri)) return new FileInputStream(uri.getPath());
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }

    private OutputStream create(Uri uri) throws IOException {
        if (isFile(uri)) {
            File file = new File(uri.getPath());
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
            return new FileOutputStream(file);
        }
        OutputStream out = getContentResolver().openOutputStream(uri);
        if (out == null) throw new IOException("cannot write " + uri);
        return out;
    }

    private static boolean isFile(Uri uri) {
        return uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    private static String pathOf(Uri uri) {
        String path = uri.getPath();
        return path == null ? "" : path;
    }
}
