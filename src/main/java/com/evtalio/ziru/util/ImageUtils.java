/*
 * Shrinks an image file and writes it as JPEG into a "ziruimage" folder under external storage,
 * returning the new path or null when decoding or writing fails. A bounds-only decode first
 * measures the source so a sampling factor can be chosen. The pixels are then decoded at that
 * factor. The result is encoded once in memory at full quality only to measure its size, and that
 * size sets the quality used for the file actually written.
 */
package com.evtalio.ziru.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class  ImageUtils {
	
    
    public static String compressAndSaveImage(String srcPath,int reqWidth,int reqHeigth){  
    	String targetPath = null;
    	String fileDir = Environment.getExternalStorageDirectory()+"/ziruimage/";
    	File file = new File(fileDir);
    	if(!(file.exists())){
    		file.mkdirs();
    	}
    	// Named by the current time in milliseconds, under the directory made just above.
    	targetPath = fileDir+System.currentTimeMillis()+".png";
    	Bitmap.CompressFormat targetFormat = Bitmap.CompressFormat.JPEG;
        try {  
            Options options = new Options();  
            // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
            // outHeight.
            options.inJustDecodeBounds = true;  
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);  
            int bitmapWidth = options.outWidth;  
            int bitmapHeight = options.outHeight;  
              
            options.inJustDecodeBounds = false;  
          
            float widthRatio = bitmapWidth / Float.parseFloat(String.valueOf(reqWidth));  
            float heightRatio = bitmapHeight / Float.parseFloat(String.valueOf(reqHeigth));  
            // Sampling happens only when both sides exceed the request; for example 4000x3000 into
            // 1000x1000 gives ratios 4 and 3, min 3, and BitmapFactory rounds that down to a power
            // of two, so 2.
            if (heightRatio > 1 && widthRatio > 1) {  
                options.inSampleSize = Math.round(Math.min(widthRatio, heightRatio));  
            }else {  
                options.inSampleSize = 1;  
            }  
              
            bitmap = BitmapFactory.decodeFile(srcPath, options); 
            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
            // This full-quality encode only measures the size for the next line; its bytes are not
            // written anywhere.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // images under 1 KB count as 1 KB to avoid dividing by zero
            int quality = 40000/Math.max(1, baos.toByteArray().length/1024);
            OutputStream os;  
            try {  
                os = new FileOutputStream(new File(targetPath));  
                if(quality>100){
                	bitmap.compress(targetFormat, 100, os); 
                }else{
                	bitmap.compress(targetFormat, quality, os); 
                }
                
          
                os.close();  
            } catch (Exception e) {  
                e.printStackTrace();  
                // A write failure makes the method return null even though the file may already
                // exist.
                targetPath = null;
            }finally{
            	// Recycled after the write whether it succeeded or failed, so the bitmap cannot be
            	// reused after this point.
            	if(bitmap!=null&&!bitmap.isRecycled()){
            		bitmap.recycle();
            	}
            }
        } catch (Exception e) { 
            e.printStackTrace();  
        	// Failures outside the write, such as a decode that returns no bitmap and then throws
        	// at compress, also end in a null path.
        	targetPath = null;
        }  
        return targetPath;  
    } 
    
}
