/*
 * Static file helpers for an Android activity: finding and creating app-private internal and
 * external storage folders, checking and creating folders, reading assets, copying and deleting
 * files, and extracting zip archives with zip4j. Helpers that read assets or build app storage
 * paths use the shared mContext, so init must run first. loadFileFromAssets hands asset bytes to
 * native code through setJavaReturnedBytes instead of returning them, and getBytesFromInputStream
 * adds one trailing zero byte to whatever it reads. The unzip overloads copy asset archives to a
 * temporary file in internal storage, because their ZipFile is built from a File.
 */
package com.valnezo.troika;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class FilesManager {
	
	/**
	 * Shared by every static helper that touches assets or package paths; it stays null until init
	 * runs, so those helpers fail before then.
	 */
	private static Activity mContext;
	
	public static void init(Activity aContext)
	{
		mContext=aContext;
	}
	
	
	/**
	 * Implemented in native code; loadFileFromAssets passes the asset's bytes here, or a one-byte
	 * array when loading fails.
	 */
	public static native void setJavaReturnedBytes(byte[] returnedString);

	/**
	 * Returns the app's private files directory with a trailing "/" and creates it if absent; if
	 * anything throws, for example while mContext is still null, the result is just "/".
	 */
	public static String getInternalMemoryPath()
	{
		String ret="";
	    try{
	    	ret = mContext.getFilesDir().getAbsolutePath();
	    	
		    File file=new File(ret);

			if(!file.exists()){
				Log.v("", "internal folder does not exist, creating...");
				
				// mkdirs also creates missing parents; the second exists check only logs, and the
				// path is returned whether creation worked or not.
				file.mkdirs();
				if(!file.exists()){
					Log.v("", "grds");
				}
			}
	    }catch (Exception e) {
			Log.e("RRR", "RRR:getInternalMemoryPath", e);
		}
	    return ret+"/";
	}
	
	/**
	 * Builds <external storage>/Android/data/<package>/files/ by hand and creates it if absent;
	 * the result already ends in "/", and an exception before the assignment leaves it empty.
	 */
	public static String getExternalMemoryPath()
	{
		String ret="";
	       try{
	            File myTopDir = Environment.getExternalStorageDirectory();
	            File curDir = new File(myTopDir.getAbsolutePath()+"/Android/data/");
	            
            	ret= curDir+"/"+mContext.getPackageName()+"/files/";
            	File myDir = new File(ret);
                if (!myDir.exists()) {
                	Log.v("", "external folder does not exist, creating...");
                	myDir.mkdirs();
                }
	            
	       }catch (Exception e) {
				Log.e("RRR", "getExternalMemoryPath", e);
			}
		return ret;
	}
	
	 /**
	  * Creates the same folder as getExternalMemoryPath, but only when the medium is mounted
	  * writable; otherwise it only logs a warning, and creation errors are swallowed.
	  */
	 public static void initExternalStorage() {
		 String ddir=Environment.getExternalStorageDirectory()+"/Android/data/"+mContext.getPackageName()+"/files/";
		 Log.d("RRR", "INIT EXTERNAL STORAGE: "+ddir);
	     if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {
	             try
	             {
		             File f = new File(ddir);
		             if (!f.exists())
		            	 f.mkdirs();
	             }catch(Exception e)
	             {
	            	
	             }
	     			return;
	     } else 
	     		Log.w("RRR", "RRR: Storage not available or read only");
	 }
	 
	
	 /**
	  * Answers 1 only for an existing directory; a missing path or a plain file answers 0.
	  */
	 public static int doesFolderExist(String aFolderName) {
			File file = new File(aFolderName);
		
			int result = 0;
		    if (file.isDirectory())
		    	result=1;
		  
			return result;
		}
	 
	 /**
	  * Answers 1 when nothing existed at the path and mkdir was called, and 0 when something was
	  * already there; mkdir creates one level only, and its own boolean result is not checked.
	  */
	 public static int createFolder(String aFolderName) {
			File file = new File(aFolderName);
		
			int result = 0;
			try {

				if (!file.exists()) {
					file.mkdir();
					result = 1;
				}
			} catch (Exception e) {
				result = 0;
				Log.e("RRR", "Error creating directory", e);
			}
			
			return result;
		}
	 
	public static int doesFileExistInAssets(String fileName)
	{
		// An asset that opens answers 1; a missing one, or a path without "assets", answers 0.
		if (fileName.contains("assets"))
		{
			// replaceAll removes every "assets/" in the path, so "assets/data/a.bin" opens as
			// "data/a.bin" from the asset root.
			fileName =fileName.replaceAll("assets\\/", "");

			InputStream fo = null;  
	        try {  
	                fo = mContext.getAssets().open(fileName);  
	                // The stream is opened only to prove the asset exists, then closed at once.
	                fo.close();
	                return 1;
	        } catch (IOException e) {
	        	return 0;
	        } 
	 	}
		
		return 0;
	}
	
	
	
	/**
	 * Reads a whole asset and sends it to native code; a path without "assets" returns without
	 * calling setJavaReturnedBytes, so native code gets nothing in that case.
	 */
	public static void loadFileFromAssets(String fileName) {
	try {
        if (fileName.contains("assets")) {
                fileName = fileName.replaceAll("assets\\/", "");

                InputStream fo = null;
                byte[] input = null;
                try {
                        fo = mContext.getAssets().open(fileName);
                        input = getBytesFromInputStream(fo);
                        fo.close();

                        setJavaReturnedBytes(input);
                        return;
                } catch (IOException e) {
             		Log.e("RRR", "Loading file "+fileName, e);
             		// The failure reply is {0}, the same array getBytesFromInputStream gives for
             		// an empty asset.
             		setJavaReturnedBytes(new byte[1]);
                }
        }
	}catch(Exception e)
	{
		setJavaReturnedBytes(new byte[1]);
		Log.e("RRR", "loadFileFromAssets",e);
	}
}
	
	


	/**
	 * Reads the stream to its end in 16 KB chunks and returns the bytes plus one zero byte: a
	 * 5-byte stream yields 6 bytes, an empty stream yields {0}. The stream is not closed here;
	 * callers close it.
	 */
	public static byte[] getBytesFromInputStream(InputStream is)
	                             throws IOException {
	  ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
	  int bufferSize = 16384;
	  byte buffer[] = new byte[bufferSize];
	  int len;
	  while ((len = is.read(buffer, 0, buffer.length)) != -1) {
	    byteBuffer.write(buffer, 0, len);
	  }
	  byteBuffer.flush();
	  byte streamBytes[] = byteBuffer.toByteArray();
	  byte finalBytes[] = new byte[streamBytes.length+1];
	  
	  System.arraycopy( streamBytes, 0, finalBytes, 0, streamBytes.length);
	  
	   // A new byte array is already zero-filled, so this store only makes the terminating zero
	   // explicit.
	   finalBytes[finalBytes.length-1]=0;
	  
	  return finalBytes;
	}
	

	/**
	 * True only for MEDIA_MOUNTED_READ_ONLY; a read-only medium also makes
	 * isExternalStorageAvailable return false, and an absent one gives false from both.
	 */
	public static boolean isExternalStorageReadOnly() {
		 String extStorageState = Environment.getExternalStorageState();
		        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
		             return true;
		        }
		     return false;
		 }

		 /**
		  * Checks if external storage is available for read and write
		  * */
		 public static boolean isExternalStorageAvailable() {
		    String extStorageState = Environment.getExternalStorageState();
		         if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
		             return true;
		         }
		     return false;
		 }
	
	
	/**
	 * Copies one path to another in 1 KB chunks, creating or truncating the output; the finally
	 * block closes the input, then the output, even when a read or write throws.
	 */
	static public void copyFile(String aInPath, String aOutPath) throws IOException 
	{
		InputStream in = null;
		OutputStream out = null;
		try {

			in = new FileInputStream(aInPath);
			out = new FileOutputStream(aOutPath);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}
	}
	
	/**
	 * A missing file is ignored, and a failed delete is not reported.
	 */
	public static void deleteFile(String aFilePath)
	{
		File file= new File(aFilePath);
		if( file.exists())
			file.delete();
	}
	
	
	/**
	 * Copies to end of stream without closing either stream; the caller owns and closes both.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Copies each entry directly under the asset folder "video" into <internal files>/video/,
	 * skipping names that already exist so repeated calls keep earlier copies; a failure on one
	 * file is logged and the loop goes on to the next.
	 */
	public static void copyAPKDirContentsToInternalStorage()
	{

		File myDir = new File(getInternalMemoryPath()+"/video/");
        
        // getInternalMemoryPath already ends in "/", so the doubled slash in these paths still
        // names files/video.
        myDir.mkdirs();
		

				AssetManager am = mContext.getAssets();

				String[] files = null;

				try {
					files = am.list("video");
				} catch (Exception e) {
					Log.e("read asset directory ERROR", e.toString());
					e.printStackTrace();

				}

				for (int i = 0; i < files.length; i++) {
					Log.i("", "COPY VIDEO FILE: "+files[i]);
					
			         File newfile = new File(getInternalMemoryPath()+"/video/"+files[i]);
				     if (!newfile.exists())
					{
					InputStream in;
					try {
						in = am.open("video/" + files[i]);
					
						OutputStream out = new FileOutputStream(
								getInternalMemoryPath()+"/video/" + files[i]);
						copyFile(in, out);
						in.close();
						out.flush();
						out.close();
					} catch (Exception e) {
						Log.e("copy files ERROR", e.toString());
						e.printStackTrace();
					}
				
					} else
						Log.i("", "VIDEO FILE already exists, skipping: "+files[i]);
				}

	}
	
	/**
	 * Extracts a zip into aDestinationFolder. Paths beginning "assets" or "/assets" are read from
	 * the APK assets and staged as tmpFile.zip in internal storage; any other path is opened in
	 * place.
	 */
	public static void unzip(String aZipFilePath, String aDestinationFolder)
	{
		try {
			
			ZipFile zipFile=null;
			
			if (aZipFilePath.startsWith("assets") || aZipFilePath.startsWith("/assets"))
			{
				byte[] input = null;
				 try {
					 // Strips one leading slash, then every literal "assets/": "/assets/pack.zip"
					 // becomes "pack.zip".
					 aZipFilePath = aZipFilePath.replaceFirst("^/", "").replace("assets/","");
					 InputStream is = mContext.getAssets().open(aZipFilePath);
	                 input = getBytesFromInputStream(is);
	                 is.close();
	            	   FileOutputStream fos = new FileOutputStream( FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
	            	   // The staged file holds the archive followed by the one zero byte that
	            	   // getBytesFromInputStream appends.
	            	   fos.write(input);
	            	   fos.close();
	            	   File zip = new File(FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
	            	   zipFile = new ZipFile(zip);
	            	   zipFile.extractAll(aDestinationFolder);   
	            	   // Deletion runs only after extraction succeeds; a ZipException skips it and
	            	   // lands in the outer catch, leaving tmpFile.zip to be overwritten on the
	            	   // next call.
	            	   FilesManager.deleteFile(FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
				 } catch (IOException e) {
	             		e.printStackTrace();
				 }	   
				
				
			}
			else
			{
				zipFile = new ZipFile(aZipFilePath);
	 
				zipFile.extractAll(aDestinationFolder);
			}
		
			
		} catch (ZipException e) {
			e.printStackTrace();
		}
	}


/**
 * Same staging as the two-argument unzip, but aPassword is applied only when zip4j reports the
 * archive encrypted and is ignored otherwise; both overloads use the same tmpFile.zip name.
 */
public static void unzip(String aZipFilePath, String aDestinationFolder, String aPassword)
{
	try {
		
		ZipFile zipFile=null;
		
		if (aZipFilePath.startsWith("assets") || aZipFilePath.startsWith("/assets"))
		{
			byte[] input = null;
			 try {
				
				 aZipFilePath = aZipFilePath.replaceFirst("^/", "").replace("assets/","");
				 InputStream is = mContext.getAssets().open(aZipFilePath);
                input = getBytesFromInputStream(is);
                is.close();
           	   FileOutputStream fos = new FileOutputStream( FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
           	   fos.write(input);
            	   fos.close();
            	   File zip = new File(FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
            	   zipFile = new ZipFile(zip);
            	   if ( zipFile.isEncrypted() ) {
  					//FOR ENCRYPTED FILES ADD PASSWORD
  					    zipFile.setPassword(aPassword);
  				   }
            	   zipFile.extractAll(aDestinationFolder);   
            	   FilesManager.deleteFile(FilesManager.getInternalMemoryPath()+ "tmpFile.zip");
			 } catch (IOException e) {
            		e.printStackTrace();
			 }
			   
			
			
		}
		else
		{
			zipFile = new ZipFile(aZipFilePath);
		 
			if ( zipFile.isEncrypted() ) {
				//FOR ENCRYPTED FILES ADD PASSWORD
				 zipFile.setPassword(aPassword);
			   }
	 
			zipFile.extractAll(aDestinationFolder);
		}
		
		
	} catch (ZipException e) {
		e.printStackTrace();
	}
}	
		
	/**
	 * Formats the current time with Time.format2445, an RFC 2445 basic form such as
	 * yyyyMMdd'T'HHmmss, and turns any space into "_" so the result can go into a file name.
	 */
	public static String getTime()
	{
		Time t = new Time();
		t.setToNow();
		return t.format2445().replace(' ', '_');
	}

	
	
}
