/*
 * Decodes images from app assets, internal storage or external storage, picked by path prefix in
 * getBitmapFromFile. It either uploads them as OpenGL ES textures with a chain of halved mipmap
 * levels, or hands raw RGBA bytes to FilesManager. init must run first, since all GL calls use the
 * static mGl and asset reads use mContext. Loads that get as far as decoding record the image size
 * in the static size fields, which callers read through the getters. The remaining methods
 * rescale, crop, flip or encode image files on disk.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class TexturesManager {

	static GL10 mGl;
	/**
	 * Size of the most recently decoded image; loadTextureInSeparateThread writes these from its
	 * worker thread, so a read right after that call may still see the previous image's size.
	 */
	static int mLastLoadedTextureWidth;
	static int mLastLoadedTextureHeight;
	public static Activity mContext;
	/**
	 * Picks the int packing whose native-order bytes come out as R, G, B, A, the layout GL_RGBA
	 * with GL_UNSIGNED_BYTE reads.
	 */
	private static final boolean IS_LITTLE_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;
	
	public static void init(Activity a, GL10 aGl) {
		mContext = a;
		mGl = aGl;		
	}
	
	public static int getLastLoadedTextureWidth() {
		return mLastLoadedTextureWidth;
	}

	public static int getLastLoadedTextureHeight() {
		return mLastLoadedTextureHeight;
	}

    /**
     * Produces the image as tightly packed RGBA bytes, four per pixel, rows from the top, with no
     * flip and no GL upload; the bytes go to FilesManager.setJavaReturnedBytes and the size to the
     * static fields.
     */
    public static void loadTextureData( String fileName){

         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inScaled = false;	// No pre-scaling
         options.inDither = false;	
         options.inPreferredConfig = Bitmap.Config.ARGB_8888;
         
         // A missing or undecodable file gives the engine one zero byte, as a missing asset does.
         Bitmap bmp = getBitmapFromFile(fileName, options);
         if (bmp == null) {
        	 FilesManager.setJavaReturnedBytes(new byte[1]);
        	 return;
         }

         ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bmp.getWidth() * bmp.getHeight() * 4);
         byteBuffer.order(ByteOrder.BIG_ENDIAN);
         
         IntBuffer ib = byteBuffer.asIntBuffer();
         byteBuffer.position(0);

         mLastLoadedTextureWidth = bmp.getWidth();
         mLastLoadedTextureHeight = bmp.getHeight();
         int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
         bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
                
         // Convert ARGB pixels to RGBA byte order.
         for(int i = 0; i < pixels.length; i++){
                 // Rotating the ARGB int left by eight bits moves alpha to the low byte:
                 // 0x80FF0000 (alpha 0x80, pure red) becomes 0xFF000080, written big-endian as
                 // bytes FF 00 00 80.
                 ib.put( (pixels[i] << 8) | (pixels[i] >>> 24));
         }
         // The IntBuffer view kept its own position, so the byte buffer still starts at zero and
         // remaining() covers all width × height × 4 bytes.
         byteBuffer.rewind();
         byteBuffer.position(0);
         
         byte[] bytes = new byte[byteBuffer.remaining()];
     	 byteBuffer.get(bytes);
     	 
 		 FilesManager.setJavaReturnedBytes(bytes);
    }
	
	/**
	 * Returns the largest power of two not above number, capped at 1024: 300 gives 256, 1024 gives
	 * 1024, 1500 gives 1024. Zero or negative input gives 1, and 2048 or more leaves the loop and
	 * is returned unchanged.
	 */
	public static int findClosestPOT(int number) {
	    // a proper power of two

		for(int i = 1; i <=1024; i*=2)	{
	        if(i == number) {
	            return number;	
	        }
	        else if((i*2) > number) {
	            return i;	
	        }
	    }
		
	    return number;
	}
	
    public static int[] extractPixels(Bitmap src) {

        int w = src.getWidth();
        int h = src.getHeight();

        int[] pixels = new int[w * h];

        src.getPixels(pixels, 0, w, 0, 0, w, h);

        return pixels;
    }
    
    /**
     * Uploads the bitmap as one level of the bound GL_TEXTURE_2D at the bitmap's own size. With
     * the flag set each ARGB int is repacked so its bytes read R, G, B, A; with it cleared the
     * ARGB ints are passed as they are.
     */
    static void myTexImage2D(GL10 gl, Bitmap bitmap, int level, boolean unmultiplyAlpha) {
        int[] pixels = extractPixels(bitmap);
        if (unmultiplyAlpha) {
            for (int i = pixels.length - 1; i >= 0; i--) {
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                int a = (p >> 24) & 0xff;
                if (IS_LITTLE_ENDIAN) {
                    // On little-endian, r=0x11, g=0x22, b=0x33, a=0x44 becomes 0x44332211, stored
                    // low byte first as 11 22 33 44.
                    pixels[i] = a << 24 | b << 16 | g << 8 | r;
                } else {
                    pixels[i] = r << 24 | g << 16 | b << 8 | a;
                }
            }
        }

        IntBuffer pixelBuffer = IntBuffer.wrap(pixels);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGBA, bitmap.getWidth(),
                bitmap.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                pixelBuffer);
    }
    
     //use this if we need to draw a PNG file with separate alpha chanell saved into other file
     private static void myTexImage2D_with_alpha(GL10 gl, Bitmap temp, Bitmap tempAlpha, int level, int width, int height) {
            // Colour comes from temp and alpha from the red channel of tempAlpha at the same
            // index, so both bitmaps need at least width × height pixels, and width and height
            // must match temp, whose own size is used for the upload.
            int[] pixels = extractPixels(temp);
            int[] pixelsAlpha = extractPixels(tempAlpha);
            int[] outpixels = new int[pixels.length];
            int i=0;
            // rows are written bottom-up, flipping the image vertically
            for (int y = 0; y < height; y++) 
            	for (int x = 0; x < width; x++) {
                    int p = pixels[i];
                    int pa = pixelsAlpha[i];
                    int r = (p >> 16) & 0xff;
                    int g = (p >> 8) & 0xff;
                    int b = p & 0xff;
                    int a = (pa >> 16) & 0xff; //we use red channel for alpha
                    if (IS_LITTLE_ENDIAN) {
                    	// Source row y lands in row height − y − 1: with height 4, row 0 goes to
                    	// row 3.
                    	outpixels[(height - y - 1) * width + x] = a << 24 | b << 16 | g << 8 | r;
                    } else {
                    	outpixels[(height - y - 1) * width + x] = r << 24 | g << 16 | b << 8 | a;
                    }
                    i++;               
        }
            
            IntBuffer pixelBuffer = IntBuffer.wrap(outpixels);
            gl.glTexImage2D(GL10.GL_TEXTURE_2D, level, GL10.GL_RGBA, temp.getWidth(),
                    temp.getHeight(), 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                    pixelBuffer);
            
            pixelBuffer.clear();
    }
    
	/**
	 * Returns a new texture name holding the colour of fileName and the alpha of alphaFileName,
	 * with linear filtering, repeat wrapping, modulate mode and mip levels down to 1x1. Returns 0
	 * and creates no texture when either image fails to load; the texture stays bound afterwards.
	 */
	public static int loadTextureWithAlpha(String fileName, String alphaFileName) {
	
		int[] textures = {-1};

        Bitmap temp = getBitmapFromFile(fileName, null);
        Bitmap tempAlpha = getBitmapFromFile(alphaFileName, null);

        if (temp == null || tempAlpha == null) {
        	return 0;
        }
        
		// textures starts at -1, so glGenTextures runs at least once and repeats only while the
		// returned name is negative.
		while(textures[0]<0) {
			mGl.glGenTextures(1, textures, 0);
		}
		mLastLoadedTextureWidth = temp.getWidth();
		mLastLoadedTextureHeight = temp.getHeight();
			
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		
		mGl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        
        int level = 0;
		int height = temp.getHeight();
	    int width = temp.getWidth();

	    while (true) {
	        // Push the bitmap onto the GPU as the current texture level.
	        myTexImage2D_with_alpha(mGl, temp, tempAlpha, level, width, height);
	        
	        // If we've just pushed level 1x1, break.
	        if (height == 1 && width == 1) { 
	             break;
	        }
	        // Scale down the Bitmap to the next power of two and loop again.
	        
	        width >>= 1;	//dividing by 2
	        height >>= 1;

	        if (width < 1) width = 1;   //save minimal size, we dont need to get 0x0 case
	        if (height < 1) height = 1;

	        // Each level is scaled from the previous level, and the old bitmap is recycled only
	        // once its replacement exists.
	        Bitmap bmTemp = Bitmap.createScaledBitmap(temp, width, height, true);
	        // Explicitly release the Bitmap.
	        temp.recycle();
	        temp = bmTemp;
	        
	        bmTemp = Bitmap.createScaledBitmap(tempAlpha, width, height, true);
	        // Explicitly release the Bitmap.
	        tempAlpha.recycle();
	        tempAlpha = bmTemp;
	        
	        level++;
        }

		temp.recycle();
		tempAlpha.recycle();
			
		return textures[0];
		   
	}
	
	/**
	 * Decodes and flips on a new thread, then queues the bind and a level-0 upload through
	 * MainActivity.mView.queueEvent instead of making GL calls on the worker. The caller supplies
	 * the texture name id; no name is generated, no filter or wrap parameters are set and no mip
	 * levels are built. Returns at once; a decode failure ends the thread with nothing queued.
	 */
	public static void loadTextureInSeparateThread( final String fileName, final int id){
		
		Thread r = new Thread (new Runnable()
		{
		    public void run()
		    {
		    	Log.w("RRR","RRR: loading texture " + fileName);
		  
		        final Bitmap temp = getBitmapFromFile(fileName, null);
		        if (temp == null) {
		        	return;
		        }
		        
		        final Bitmap bmp;   
		        Matrix flip = new Matrix();
		        // Scaling y by -1 reverses the rows, so the image's bottom row is uploaded first,
		        // matching GL's bottom-left texture origin.
		        flip.postScale(1f, -1f);
		        bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
					
				mLastLoadedTextureWidth = temp.getWidth();
				mLastLoadedTextureHeight = temp.getHeight();
				
		        temp.recycle();

		        try {
		        	   
			    	MainActivity.mView.queueEvent(new Runnable() {
			        	public void run() {
							mGl.glBindTexture(GL10.GL_TEXTURE_2D, id);

							if (fileName.contains(".jpg")) {
								GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
							}
							else {
						    	myTexImage2D(mGl, bmp, 0, true);
							}
							
				        	bmp.recycle();
			        	}	   
			    	});
		        }
		        catch (Exception ex)
		        {  
		    		Log.e("RRR", "RRR: loading texture", ex);
		        }
		    }
	    });
	    
	    r.start();
		
	}
	
	/**
	 * Generates its own texture name, sets linear filtering and repeat wrapping, and uploads the
	 * vertically flipped image with mip levels down to 1x1. Returns 0 when decoding fails; if an
	 * upload or scale throws, the error is logged and the name is returned with the levels made so
	 * far.
	 */
	public static int loadTexture( String fileName){
		
		int[] textures = {-1};

		Log.w("RRR","RRR: loading texture " + fileName);
  
        Bitmap temp = getBitmapFromFile(fileName, null);

        if (temp == null) {
        	return 0;
        }
        
        Bitmap bmp;   
        Matrix flip = new Matrix();
        flip.postScale(1f, -1f);
        bmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), flip, true);
     
		
		while(textures[0]<0) {
			mGl.glGenTextures(1, textures, 0);
		}
		
		mLastLoadedTextureWidth = temp.getWidth();
		mLastLoadedTextureHeight = temp.getHeight();

		temp.recycle();
        
		mGl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		mGl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
        
        int level = 0;
	    int height = bmp.getHeight();
	    int width = bmp.getWidth();

	    try {
	    while (true) {
	        // Push the bitmap onto the GPU as the current texture level.
			if (fileName.contains(".jpg")) {
		    	GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bmp, 0);
			}
			else {
		    	myTexImage2D(mGl, bmp, level, true);
			}
	        
	        // If we've just pushed level 1x1, break.
	        if (height == 1 && width == 1) { 
	             // The loop exits here, so the last 1x1 bitmap must be recycled before breaking.
	             bmp.recycle();
	             break;
	        }
	        // Scale down the Bitmap to the next power of two and loop again.
	        
	        width >>= 1;	//dividing by 2
	        height >>= 1;

	        if (width < 1) width = 1;   //save minimal size, we dont need to get 0x0 case
	        if (height < 1) height = 1;

	        Bitmap bmTemp = Bitmap.createScaledBitmap(bmp, width, height, true);
	        

	        // Explicitly release the Bitmap.
	        bmp.recycle();
	        bmp = bmTemp;

	        level++;
        }
        } catch (Exception ex)
        {  
    		Log.e("RRR", "RRR: loading texture", ex);
        }

		return textures[0];
		   
	}
	
    /**
     * Names starting with "assets" are read through the AssetManager after removing "assets/",
     * "internal/" names are resolved under FilesManager.getInternalMemoryPath(), and any other
     * name is opened as a file path after "external/" is replaced by
     * FilesManager.getExternalMemoryPath(). Returns null when the file is missing, unreadable or
     * undecodable; o may be null for default decoding.
     */
    static Bitmap getBitmapFromFile( String fileName, BitmapFactory.Options o) {

        Bitmap temp = null;

        if (fileName.startsWith("assets")) {
			// replaceAll removes every "assets/", not just the leading one:
			// "assets/ui/assets/a.png" opens "ui/a.png".
			fileName = fileName.replaceAll("assets\\/", "");
	
		    try {
		    	InputStream in = mContext.getAssets().open(fileName);
		    	temp = BitmapFactory.decodeStream(in, null, o);
		    	in.close();
		    } catch (Exception e) {
				Log.e("RRR", "RRR: Loading texture " +fileName, e);
		    }
        }
        else if (fileName.startsWith("internal/")) {

		    try {
		    	fileName =  fileName.replaceAll("internal\\/", "");
		    	
		    	Log.v("", "java loading tex from internal: " + fileName);

				File file;

				file = new File(FilesManager.getInternalMemoryPath(), fileName);
				if (file.exists() && file.isFile()) {
					InputStream in = new FileInputStream(file);
					temp = BitmapFactory.decodeStream(in, null, o);
					in.close();
				}
				else {
					Log.e("RRR", "RRR: failed to load texture file from internal: " + fileName);
				}
		    } catch (Exception e) {
				Log.e("RRR", "RRR: failed to load texture file from internal: " + fileName);
		    }
        }
        else { 

		    try {
		    	// The external path is joined directly onto the rest, so "external/pic.png"
		    	// becomes that path followed by "pic.png"; names without "external/" are used
		    	// unchanged.
		    	fileName = fileName.replaceAll("external\\/", FilesManager.getExternalMemoryPath());
		    	
		    	Log.v("", "java loading tex from external: " + fileName);

				File file;


				file = new File(fileName);
				if (file.exists() && file.isFile()) {
			    	InputStream in = new FileInputStream(file);
			    	temp = BitmapFactory.decodeStream(in, null, o);
			    	in.close();
				}
				else {
					Log.e("RRR", "RRR: failed to load texture from external: " + fileName);
				}
				
		    } catch (Exception e) {
				Log.e("RRR", "RRR: failed to load texture from external: " + fileName);
		    }	
        }
        
		return temp;
    }
    
    
    /**
     * Scales aFileName to exactly width × height and overwrites it, as PNG if the name contains
     * ".png", otherwise JPEG at quality 80; a missing file leaves the file untouched.
     */
    public static void scaleBitmap( String aFileName, int width, int height) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new FileInputStream(aFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        
        bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), width, height, true);
         
        FileOutputStream out;
		try {
			in.close();
			out = new FileOutputStream(aFileName);
			
	        if (aFileName.contains(".png")) {
	            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
	        }
	        else {
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
	        }
	        out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
    
    public static void cropAndScaleBitmap( String aFileName, int width, int height) {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aFileName, options);

		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		int scale = 1;
		// Doubles the sample size while half the current width is at least 257: a 2000-pixel-wide
		// image steps to 1000 and 500, ending with scale 4. If the bounds decode fails, outWidth
		// is -1 and the loop stops at once.
		while(true){
		    if(width_tmp / 2 < 257 )
		        break;
		    width_tmp /= 2;
		    height_tmp /= 2;
		    scale *= 2;
		}
		
		BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
		scaleOptions.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(aFileName, scaleOptions);
		if (bitmap == null) {
			return;
		}

		Bitmap scaledBitmap;
		
		int bitmapHeight = bitmap.getHeight();
		
		if (bitmap.getWidth() > bitmapHeight) {
			
			// A centred strip height/√2 wide is kept: a 500x375 image keeps 265 pixels starting at
			// x 118.
			int newWidth = (int) (bitmapHeight / Math.sqrt(2) );			
			Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2 - newWidth/2, 0, newWidth, bitmapHeight);
			
			scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, width, -height, true);
		}
		else {
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, -height, true);
		}
		
		 
		FileOutputStream out;
		try {
			out = new FileOutputStream(aFileName);
			
	        if (aFileName.endsWith(".jpg")) {
	            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	        }
	        else {
	            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	        }
			out.flush();
			out.close();
			scaledBitmap.recycle();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    
    
    
    /**
     * Copies the raw bytes from pixelsDataFileName unchanged into a width × height ARGB_8888
     * bitmap and writes it to filename as PNG; the data must hold at least width × height × 4
     * bytes, and failures are only logged.
     */
    static void saveBitmapToFile(String pixelsDataFileName, String filename, int width, int height) {
    	
    	try {
    		
    		byte[] pixelbytes = FilesManager.getBytesFromInputStream(new FileInputStream(pixelsDataFileName));

        	Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	bm.copyPixelsFromBuffer(ByteBuffer.wrap(pixelbytes));
        	
    	    FileOutputStream out = new FileOutputStream(filename);
    	    bm.compress(Bitmap.CompressFormat.PNG, 90, out);
    	    out.close();

        	} catch(Exception e) {
        		Log.e("RRR", "saveBitmapToFile", e);
        		e.printStackTrace();
        	}  
    }
    
    /**
     * Like saveBitmapToFile, but the options string is searched for substrings: "flipX" mirrors
     * left to right, "flipY" top to bottom, both together rotate by 180 degrees, and ".jpg"
     * selects JPEG. The density is set to the platform default before encoding at quality 90.
     */
    static void saveBitmapToFileWithOptions(String pixelsDataFileName, String filename, String options, int width, int height) {
    	
    	try {
    		
    		byte[] pixelbytes = FilesManager.getBytesFromInputStream(new FileInputStream(pixelsDataFileName));

        	Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        	bm.copyPixelsFromBuffer(ByteBuffer.wrap(pixelbytes));
        	
	    	Bitmap.CompressFormat cf = Bitmap.CompressFormat.PNG;

	    	float scaleX = 1;
	    	float scaleY = 1;
	    	
	    	//if user wants to flip image horisontally
	    	if (options.contains("flipX")) {
	    		scaleX = -1;
	    	}
	    	if (options.contains("flipY")) {
	    		scaleY = -1;
	    	}
	    	if (options.contains(".jpg")) {
	    		cf = Bitmap.CompressFormat.JPEG;
	    	}

	    	Matrix m = new Matrix();
	    	m.preScale(scaleX, scaleY);

    	    FileOutputStream out = new FileOutputStream(filename);
    	    Bitmap dst = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, false);
    	    dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
    	    dst.compress(cf, 90, out);
    	    out.close();

        	} catch(Exception e) {
        		Log.e("RRR", "saveBitmapToFile", e);
        		e.printStackTrace();
        	}  
    }
}
