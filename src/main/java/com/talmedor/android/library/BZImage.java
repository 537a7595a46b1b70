/*
 * Decodes images found by BZFile.openDataResourceInputStream, so a file in the app's files
 * directory wins over an asset of the same name. The size-limited loader makes two passes over the
 * file. getBitmapSize decodes only the header, getResizedDimension fits the image into the limits
 * keeping its aspect ratio, and findBestSampleSize turns that into a power-of-two subsampling
 * factor. The sampled loader then decodes the pixels, and failures give null.
 */
package com.talmedor.android.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.InputStream;

public class BZImage {
    public static Bitmap loadBitmap(Context context, String filename, int sampleSize){
        Bitmap bmp = null;

        InputStream inStream = BZFile.openDataResourceInputStream(context,filename);
        if(inStream!=null){
            try {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // A value of 2 decodes half the width and height, a quarter of the pixels.
                bmpFactoryOptions.inSampleSize = sampleSize;
                bmpFactoryOptions.inPurgeable = true;
                bmp = BitmapFactory.decodeStream(inStream, null,bmpFactoryOptions);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    inStream.close();
                }catch (Exception e){
                }
            }
        }

        return bmp;
    }

    public static Bitmap loadBitmap(Context context, String filename){
        return loadBitmap(context, filename, 1);
    }

    public static Bitmap loadBitmap(Context context, String filename, String extension, int sampleSize){
        // Joins the parts with a dot, so "photo" and "png" load "photo.png".
        return loadBitmap(context, filename + "." + extension, sampleSize);
    }

    public static Bitmap loadBitmap(Context context, String filename, int maxWidth, int maxHeight){
        Bitmap bmp = null;
        Point bmpSize = getBitmapSize(context, filename);
        // BitmapFactory reports -1 for both sizes when the header cannot be decoded.
        if(bmpSize!=null&&bmpSize.x!=-1&&bmpSize.y!=-1){
            int resizedWidth = getResizedDimension(maxWidth, maxHeight, bmpSize.x, bmpSize.y);
            int resizedHeight = getResizedDimension(maxHeight, maxWidth, bmpSize.y, bmpSize.x);
            // For 4000x3000 within 1000x1000 the fitted size is about 1000x750, both ratios are 4
            // and the result is a 1000x750 bitmap; for 3000x3000 the ratio 3 rounds down to sample
            // size 2, so the bitmap is 1500x1500, larger than the limits, and is not scaled
            // further here.
            int sampleSize = findBestSampleSize(bmpSize.x, bmpSize.y, resizedWidth, resizedHeight);
            bmp = loadBitmap(context, filename, sampleSize);
        }
        return bmp;
    }

    public static Point getBitmapSize( Context context, String filename){
        Point size = null;
        InputStream inStream = BZFile.openDataResourceInputStream(context,filename);
        if(inStream!=null){
            try {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                // Only width and height are read into the options and no pixel memory is
                // allocated; decodeStream returns null in this mode.
                bmpFactoryOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);
                size = new Point(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight);
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                try {
                    inStream.close();
                }catch (Exception e){

                }
            }
        }
        return size;
    }

    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary, int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if (maxPrimary == 0 && maxSecondary == 0) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            double ratio = (double) maxSecondary / (double) actualSecondary;
            // With actual 4000x3000 and maxSecondary 600 the ratio is 0.2 and the result 800.
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            // Returned as is, even when it exceeds the actual size.
            return maxPrimary;
        }

        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;
        // With both maxima 1000 and actual 3000x4000 the ratio is 1.33, and 1000 times that
        // exceeds 1000, so the result becomes 1000/1.33, about 750.
        if (resized * ratio > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    // Largest power of two that does not exceed the smaller of the two shrink ratios
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {

        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // For a ratio of 3.5, n goes from 1 to 2 and stops because 4 exceeds 3.5, returning 2; any
        // ratio below 2 gives 1.
        while ((n * 2) <= ratio) {
            n *= 2;
        }

        return (int) n;
    }
}
