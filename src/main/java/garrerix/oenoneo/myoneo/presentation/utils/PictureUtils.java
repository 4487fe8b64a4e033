package garrerix.oenoneo.myoneo.presentation.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * PictureUtils is a class that can do some common operations with pictures.
 * It's also help us to make some approach between Camera and Gallery getPictures.
 * <br/><br/>
 * Some of there functions need that the origin or the destination path
 * must be a Path type or an Uri and so-on, because getPictures from camera or from gallery are not in the same
 * type. The behavior of getPictures received is also unpredictable and depended on which
 * app source has been used, which Android OS and others...
 * <br/><br/>
 * Check there purpose to know easily which function to call if you needs
 */
public class PictureUtils {

    /**
     * Get an absolute path from the intent got by the activity result.
     *
     * @param data intent holding the content uri
     * @return A string path absolute. Exp.: /storage/adcard/...
     */
    public static String getPathFromIntent(Intent data, final Activity activity) {
        String file_path = "";

        // From gallery
        Uri selectedImage = null;
        if (data != null && data.getData() != null) {
            selectedImage = data.getData();
            file_path = getAbsolutePath(selectedImage, activity);
        }
        if (file_path == null && selectedImage != null) {
            Cursor cursor = null;
            try {
                if (activity.getContentResolver() != null)
                    cursor = activity.getContentResolver().query(selectedImage, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA}, null, null, null);

                if (cursor != null && cursor.getColumnCount() != 0) {
                    cursor.moveToFirst();
                    file_path = cursor.getString(0);
                    cursor.close();
                }
            } catch (Exception ex) {
                Log.w("ERROR", "Message : " + ex.getMessage());
            }
        }
        if (file_path == null && selectedImage != null) {
            file_path = selectedImage.getPath();
        }

        if (file_path != null) {
            if (file_path.contains(":")) {
                String[] spl = file_path.split(":");
                if (spl.length >= 2) {
                    String image_id = spl[1];
                    String[] column = {android.provider.MediaStore.Images.Media.DATA};
                    String sel = android.provider.MediaStore.Images.Media._ID + "=?";
                    Cursor cursor = activity.getContentResolver().
                            query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    column, sel, new String[]{image_id}, null);
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(column[0]);

                        if (cursor.moveToFirst()) {
                            file_path = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                }
            }
        }

        // From camera: no path yet, as with a thumbnail and no data uri
        if (file_path == null || file_path.isEmpty()) {
            try {
                if (data.getData() == null && data.getExtras().get("data") instanceof Bitmap) {
                    file_path = getAbsolutePath(getImageUri(activity, (Bitmap) data.getExtras().get("data")), activity);
                } else {
                    file_path = getAbsolutePath(getImageUri(activity, MediaStore.Images.Media.getBitmap(activity.getContentResolver(), data.getData())), activity);
                }

            } catch (FileNotFoundException e) {
                Log.w("ERROR", "Message : " + e.getMessage());
            } catch (IOException e) {
                Log.w("ERROR", "Message : " + e.getMessage());
            } catch (Exception e) {
                Log.w("ERROR", "Message : " + e.getMessage());
            }
        }

        try {
            if (file_path == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String docId = DocumentsContract.getDocumentId(data.getData());
                String id = docId.split(":")[1];
                String[] columns = {android.provider.MediaStore.Images.Media.DATA};
                String sel = android.provider.MediaStore.Images.Media._ID + "=?";
                Cursor cursor = activity.
                        getContentResolver().
                        query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, sel, new String[]{id}, null);
                int columnIndex = cursor.getColumnIndex(columns[0]);
                if (cursor.moveToFirst()) {
                    file_path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return file_path;
    }

    /**
     * Get an absolute path from an uri content.
     *
     * @param contentUri uri to be get path
     * @param c          The context from which the method is called.
     * @return A string path. Exp.: /storage/adcard/..
     */
    public static String getAbsolutePath(Uri contentUri, Activity c) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = c.managedQuery(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            return null;
        }


        return null;
    }

    /**
     * Transform a bitmap in a Uri path. The bitmap is compressed in jpeg this way.
     *
     * @param inContext app context
     * @param inImage   bitmap to be saved
     * @return uri the uri path to the saved bitmap
     */
    private static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Convert a file image to its content uri path.
     *
     * @param context context from where it is called
     * @param file    the pic path
     * @return an uri to the pic
     */
    public static Uri getImageContentUri(Context context, File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        } else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * Create an image file.
     *
     * @param context to get the pictures dir.
     * @return the image file
     * @throws IOException if the creation of the file fails.
     */
    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName /* prefix */, ".jpg" /* suffix */, storageDir /* directory */);

        return image;
    }

    /**
     * Rotate a bitmap
     *
     * @param img   bitmap to be rotate
     * @param angle rotation
     * @return a new rotate bitmap
     */
    private static Bitmap rotateImage(Bitmap img, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return img;
    }

    /**
     * Rotate, if needed, a bitmap from a pic.
     *
     * @param bmp      create bitmap
     * @param pathFile absolute path to the original pic
     * @return a new rotate bitmap
     */
    public static Bitmap rotateImageIfNeeded(Bitmap bmp, String pathFile) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(pathFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ei == null) {
            return bmp;
        }
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bmp = rotateImage(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bmp = rotateImage(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bmp = rotateImage(bmp, 270);
                break;
        }
        return bmp;
    }

}
