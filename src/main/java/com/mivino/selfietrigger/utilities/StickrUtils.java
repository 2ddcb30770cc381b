/*
 * Keeps a static list of eight sticker names, maps each name to a drawable, draws the chosen
 * sticker views onto a copy of a photo by mapping their on-screen positions into image pixels, and
 * saves a bitmap as a JPEG in the pictures folder from Constants. setStickrList must run before
 * StickrList is read, because the field starts as null. storeImage writes whatever bitmap it is
 * given, such as the result of addStickers, and asks Utils to refresh the gallery only after a
 * successful write.
 */
package com.mivino.selfietrigger.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivino.selfietrigger.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickrUtils {

    private static final String TAG = "StickrUtils";

    public static ArrayList<String> StickrList;
    /**
     * Matches the eight names added by setStickrList but is not derived from the list, so the two
     * must be changed together.
     */
    public static int NO_OF_STICKERS = 8;
    /**
     * Each sticker is rescaled to this fixed size in image pixels whatever the photo size, so on a
     * downscaled preview it appears smaller than 100 screen pixels.
     */
    public static int STICKER_WIDTH = 100;
    public static int STICKER_HEIGHT = 100;

    public static void setStickrList(){

        StickrList = new ArrayList<>();
        StickrList.add("Totodile");
        StickrList.add("Muk");
        StickrList.add("Pidgeotto");
        StickrList.add("Pikachu");
        StickrList.add("Charizard");
        StickrList.add("Squirtle");
        StickrList.add("Tauros");
        StickrList.add("Bulbasaur");
    }

    public static int getStickerResource(String stickrName){

        // All eight names resolve to the same drawable; any other name yields 0, and a null name
        // throws NullPointerException at the first equals.
        int resource = 0;
        if(stickrName.equals("Totodile")){
            resource=R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Muk")){
            resource=R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Pidgeotto")){
            resource=R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Pikachu")){
            resource = R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Charizard")){
            resource = R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Squirtle")){
            resource = R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Tauros")){
            resource = R.drawable.righttick_unpressed;
        }else if(stickrName.equals("Bulbasaur")){
            resource = R.drawable.righttick_unpressed;
        }else {
            resource = 0;
        }
        return resource;
    }


    public static Bitmap addStickers(Context context, Bitmap image, ArrayList<RelativeLayout> mStickersChosen, ImageView imageToReview){

        // Draws onto a new bitmap of the same size and config, so the input image is left
        // unchanged.
        Bitmap bmOverlay = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(image, 0, 0, null);
        Log.i(TAG,"image width :"+imageToReview.getWidth()+" image height :"+imageToReview.getHeight());

        // With no stickers chosen, the plain copy of the image is returned.
        if(mStickersChosen.size()>0){
            for(RelativeLayout stickerLayout: mStickersChosen){

                // Each layout's tag must hold the sticker name as a String; a tag of another type
                // throws ClassCastException.
                String stickrName = (String) stickerLayout.getTag();
                Bitmap sticker = BitmapFactory.decodeResource(context.getResources(),getStickerResource(stickrName));
                Bitmap scaledStickerBitmap = Bitmap.createScaledBitmap(sticker, STICKER_WIDTH, STICKER_HEIGHT, false);

                Log.i(TAG,"Sticker - Device coordinates: x :"+stickerLayout.getX()+" y :"+stickerLayout.getY());
                Matrix inverse = new Matrix();
                // Inverting the ImageView's display matrix turns view coordinates back into bitmap
                // coordinates; for example, a 2000-pixel-wide photo shown 1000 wide with no offset
                // scales by 0.5, so a sticker at view x 300 maps to image x 600.
                imageToReview.getImageMatrix().invert(inverse);
                float[] pts = new float[2];
                pts[0] = stickerLayout.getX();
                pts[1] = stickerLayout.getY();
                inverse.mapPoints(pts);// now pts contains image coordinates.
                Log.i(TAG,"Sticker - Image coordinates: x :"+Math.floor(pts[0])+" y :"+Math.floor(pts[1]));
                // Flooring places the sticker's top-left corner on the pixel at or left of and
                // above the mapped point.
                canvas.drawBitmap(scaledStickerBitmap, (int) Math.floor(pts[0]), (int) Math.floor(pts[1]), null);
            }
        }
        return bmOverlay;
    }

    public static String storeImage(Context context, Bitmap bitmap){

        // The name is IMG_ followed by the current time in milliseconds.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        String filePath = Constants.FOLDER_PATH + File.separator + fileName;
        File folder = new File(Constants.FOLDER_PATH);
        if (!folder.exists()) {
            // The mkdirs result is not checked; if the folder can't be made, opening the stream
            // throws FileNotFoundException, an IOException, and null is returned.
            folder.mkdirs();
        }

        // When the photo can't be written, null is returned and the gallery is left alone.
        try {
            File file = new File(filePath);

            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality; compress reports false instead of throwing
            // when encoding fails.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // Closing before the result check releases the file even when compress returned false.
            fos.close();
            if (!written) {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Reached only after a successful write; the full path is returned to the caller.
        Utils.refreshGalleryToShowImages(context,filePath);
        return filePath;
    }


}
