// Stand-in for the Luban image compressor (top.zibin.luban), which the registry does not serve:
// images over 100 KB are decoded at most 1280 px on their longest side, turned upright from their
// EXIF orientation and written as JPEG (quality 60) into the cache folder; smaller files and files
// that are not images are returned as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Luban {

    /** Files up to this size (in KB) are kept as they are. */
    private static final int IGNORE_KB = 100;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static final String CACHE_FOLDER = "luban_disk_cache";
    private static final AtomicInteger COUNTER = new AtomicInteger();

    public static Builder with(@NonNull Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private final List<File> files = new ArrayList<>();

        Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder load(@NonNull File file) {
            files.add(file);
            return this;
        }

        public Builder load(@NonNull String path) {
            files.add(new File(path));
            return this;
        }

        /** Compresses every loaded file on the calling thread, in order. */
        @NonNull
        public List<File> get() throws IOException {
            List<File> results = new ArrayList<>();
            for (File file : files) {
                results.add(compress(file));
            }
            return results;
        }

        private File compress(File source) throws IOException {
            if (!source.exists()) {
                throw new IOException("No such file: " + source);
            }
            if (source.length() <= IGNORE_KB * 1024L) {
                return source;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return source;
            }
            int sampleSize = 1;
            // The sample size doubles until the longest side is at most 1280 px: 4000 px gives
            // 4000, then 2000, then 1000, so 4. The library picks its sample size by its own
            // side-ratio rule instead, so output sizes can differ from it.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                return source;
            }
            bitmap = upright(bitmap, source);

            File folder = new File(context.getCacheDir(), CACHE_FOLDER);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Cannot create " + folder);
            }
            File target = new File(folder, System.currentTimeMillis() + "_" + COUNTER.incrementAndGet() + ".jpg");
            OutputStream out = new FileOutputStream(target);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            return target;
        }

        private static Bitmap upright(Bitmap bitmap, File source) {
            int degrees;
            try {
                int orientation = new ExifInterface(source.getAbsolutePath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    default:
                        degrees = 0;
                }
            } catch (IOException | RuntimeException e) {
                degrees = 0;
            }
            if (degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        }
    }
}
