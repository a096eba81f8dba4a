/*
 * Runs HTTP requests with the Apache HttpClient on background threads and hands the body back as a
 * string for callers to poll. executeAsynchRequest turns a raw "k=v&k=v" body into a map with
 * convertPostValues, then runs executeRequest on a new thread; uploadFile posts a multipart file
 * on its own thread. Both threads write mResponse, which getResponse reads and clearResponse
 * resets, so a caller learns a request has ended only when that value changes.
 * executeAsynchRequest does nothing until initContext has stored a Context.
 */
package com.valnezo.troika;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Static HTTP helpers. Results go into the shared mResponse field, written from background threads,
 * so concurrent requests overwrite each other.
 */
public class HttpManager {
    /**
     * Set by initContext; executeAsynchRequest only logs an error while it is null.
     */
    static Context mContext=null;
    
    static String TAG="HTTP EXECUTOR";
    /**
     * volatile so a string written by a worker thread is seen by the thread polling getResponse;
     * it is null until the first request or clearResponse.
     */
    static volatile String mResponse;
    
    /**
     * The argument is ignored; the current mResponse is returned as is: "" while pending, the
     * body, or "UploadFailed".
     */
    public static String getResponse(String aSpareString)
    {
    	return mResponse;
    }
    
    public static void clearResponse()
    {
    	mResponse="";
    }
    
	
    public static void initContext(Context aContext)
    {
    	mContext=aContext;
    }
    
	//executes the request asynchronously on a new thread, the result lands in mResponse.
    public static void executeAsynchRequest(final String address, final String GETValues, final String PostBody)
    {
    	Log.w ("RRR","RRR J: Requesting asynch request: "+ address);
    	// Cleared before the thread starts, so a poller sees "" until this request ends; a null
    	// result from executeRequest leaves it "", which looks the same as pending.
    	mResponse="";
    	
    	if (mContext != null)
    	{
			Thread t = new Thread(new Runnable() {
	
			    public void run() {
			    	
			    	String pageAddress=address;
			    	
			    	if (GETValues != null) 
			    	{
			    		// GETValues is appended raw after "?": "a=1&b=2" gives address?a=1&b=2.
			    		pageAddress+="?"+GETValues;
			    		
			    		Log.w ("RRR","RRR J: Executing with get: "+ pageAddress);
			    	}
			    	
			    	Log.w ("RRR","RRR J: Executing: "+ address);
			    	
					// A null or empty PostBody becomes a null map, which sends executeRequest down
					// its escaping GET branch.
					String response = executeRequest(pageAddress, 
												convertPostValues(PostBody), 
												mContext);
		
					
			        if(response!= null)
			        {
			        	Log.v(TAG,"LINES num: "+response.length());
			        	Log.v(TAG,response);
					    mResponse=response;
					    
			        }else{
			        	Log.v(TAG,"RESPONSE NULL");
			        }
					
			    }
			});
			t.start();

    	}else
    		Log.e(TAG,"Uninitialized class - null Context");

    }


    /**
     * Posts the file as a multipart form with the parts "file" and "comment" and stores the
     * response body in mResponse, or "UploadFailed" on any exception. Unlike executeAsynchRequest,
     * it does not reset mResponse first and needs no Context.
     */
    public static void uploadFile(final String aFileName, final String aScriptUrl)
    {
    Runnable r=	    new Runnable() {
            public void run() {
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost( aScriptUrl);
                    FileBody bin = new FileBody(new File(aFileName));
                    
                    StringBody comment = null;
					try {
						comment = new StringBody("Filename: " + aFileName);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
                    
                    MultipartEntity reqEntity = new MultipartEntity();
                    reqEntity.addPart("file", bin);
                    reqEntity.addPart("comment", comment);
                    httppost.setEntity(reqEntity);
                  
                    Log.v("RRR","uploading File " + aFileName);
                    HttpResponse response = httpclient.execute(httppost);
                    Log.v("RRR","uploading Completed, consuming response");
                    HttpEntity resEntity = response.getEntity();
                     			
                    mResponse = EntityUtils.toString(resEntity);
                    httpclient.getConnectionManager().shutdown();
                    Log.v("rrr","uploadFile response: "+mResponse);
                    
                } catch (Exception e) {
                   Log.e("RRR","Upload",e);
                   mResponse = "UploadFailed";
                }
            }
        };
        
        Thread t = new Thread(r);
        t.start();
        
    }    	
   
    /**
     * Splits "a=1&b=2" into {a=1, b=2}. Each pair must split into exactly two parts: "c=x=y" gives
     * three and "d=" gives one, because split drops trailing empty strings, so both are logged and
     * dropped. A repeated key keeps its last value, and null or empty input returns null rather
     * than an empty map.
     */
    static HashMap<String, String> convertPostValues(String rawPostBody) 
    {
    	HashMap<String, String> result=null;
    	
    	if (rawPostBody != null && rawPostBody.length() != 0) 
    	{
    		result = new HashMap<String, String>();
		    String pnames[]=rawPostBody.split("&");
    		for (int i=0;i<pnames.length;i++)
		    {
		    	String pparts[] = pnames[i].split("=");
		    	if (pparts.length == 2)
		    	{
		    		result.put(pparts[0], pparts[1]);
		    		Log.w ("RRR","RRR J: pair: "+ pparts[0]+" = "+pparts[1]);
		    	}
    			else
		    		Log.w (TAG, "Error converting post Values in :"+pnames[i]);
		    }
    		
    	}
    	
    	return result;
    }
           
    
    
	/**
	 * Picks the request from postValues: a non-empty map sends a UTF-8 form POST, an empty map a
	 * plain GET, and null a GET whose URL is rebuilt through URI. Returns the body, or null after
	 * a protocol, I/O or URI error is logged.
	 */
	public static String  executeRequest(String address, HashMap<String, String> postValues, Context aContext)
	{
        
		  HttpParams params = new BasicHttpParams();
		  // HTTP/1.1 with UTF-8 for content and header elements; the content charset is set once
		  // more on the client's own params.
		  HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		  HttpProtocolParams.setContentCharset(params, "utf-8");
		  HttpProtocolParams.setHttpElementCharset(params, HTTP.UTF_8);

		  HttpClient httpclient = new DefaultHttpClient(params);
		  httpclient.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		  
		  HttpResponse response =null;
		  
		  try {
			    // Trimmed before every branch, so leading or trailing spaces never reach the URL
			    // parsing.
			    address=address.trim();
		        Log.w ("RRR","Http request:"+ address);
	  
		        if (postValues!=null  )
		        {
		        	// An empty map comes from a raw body whose pairs were all malformed, such as
		        	// "bad"; that address is then sent without the escaping below.
		        	if (postValues.size()>0)
		        	{
		        		HttpPost httppost = new HttpPost(address);
				        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				        for (Map.Entry<String, String> entry : postValues.entrySet()) {
				            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				        }

				        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				        response = httpclient.execute(httppost);
		        	}else{
			            HttpGet httpget = new HttpGet(address);
			            response = httpclient.execute(httpget);   
		        	}
		        	
		        }else{
		        	 //the multi-argument URI constructor escapes illegal characters
		        	 URL url = new URL(address);
	            	 // These constructors always quote '%', so an already-encoded "%20" in the
	            	 // path becomes "%2520".
	            	 URI uri = new URI(url.getProtocol(), url.getAuthority(), url.getPath(), url.getQuery(), url.getRef());
	            	   
		        	 HttpGet httpget = new HttpGet(uri);
		             response = httpclient.execute(httpget);
		        }
		        
		        // response cannot be null here, because execute either returns one or throws.
		        HttpEntity entity = response.getEntity();

		        InputStream is = entity.getContent();

		        // Decoded with the platform default charset, not the response's declared one.
		        // Every line, including the last, gets "\n".
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		        	sb.append(line + "\n");
		        
		        }
		        reader.close();
		        
		        return sb.toString();
		  } catch (ClientProtocolException e) {
			   Log.e("RRR", "HttpManager",e );
		    } catch (IOException e) {
		    	Log.e("RRR", "HttpManager",e );
		    } catch (URISyntaxException e) {
		    	Log.e("RRR", "HttpManager",e );
			} finally {
				// Runs after the successful return as well as after a caught error, so the
				// client's connections are shut down on both paths.
				httpclient.getConnectionManager().shutdown();
			}
			  // Reached only after one of the three caught exceptions; other runtime exceptions go
			  // on to the caller, and in executeAsynchRequest they end the worker thread with
			  // mResponse left at "".
			  return null;
	}


	
}
