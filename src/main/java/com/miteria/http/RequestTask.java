/*
 * Runs one HTTP request in the background on Android, with the kind of request set by its
 * HttpRequestType. A PDF download is streamed into a local file and reports progress to the
 * delegate; any other request is sent as GET or POST, and its body is read into responseContent
 * and cached through LocalFileManager under the request URL. When the fetch yields no body, the
 * cached copy is used. onPostExecute then has pollen and weather bodies parsed into
 * ApplicationData and hands the body to the delegate, so delegate must be set before execute.
 */
package com.miteria.http;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.bralevel.custom.AppDebugLog;
import com.bralevel.data.AppConstant;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class RequestTask extends AsyncTask<String, RequestTaskDelegate, HttpEntity> {
    private String requestURL;
    private AppConstant.HttpRequestType currentRequest;
    private String responseContent;
    /**
     * Passed back with every progress callback. It is null when the two-argument constructor is
     * used.
     */
    private Object extraInfo;
    public RequestTaskDelegate delegate;
	
    public RequestTask(String url, AppConstant.HttpRequestType request) {
    	this.requestURL = url;
    	currentRequest = request;
    	responseContent = "";
    }
    
    public RequestTask(String url, AppConstant.HttpRequestType request, Object info) {
    	this.requestURL = url;
    	currentRequest = request;
    	extraInfo = info;
    	responseContent = "";
    }
    
    /**
     * Two parameters send params[1] as a UTF-8 POST body to params[0]; any other count sends a GET
     * to params[0]. The connect and read timeouts are 30 seconds each. Any IO failure returns
     * null, which makes EntityUtils throw in getResponseContent. That is caught, so the cached
     * content is used.
     */
    private HttpEntity getSimpleRequest(String... params) {
    	try {
    		DefaultHttpClient client = new DefaultHttpClient();
    		HttpUriRequest request;
    		HttpParams httpParameters = client.getParams();
    		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
    		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
    		for (String string : params) {
				AppDebugLog.println("Param : " + string);
			}
    		if (params.length == 2) { // In only two elements are present, one will be URL and the other will be post string
    			HttpPost postRequest = new HttpPost(params[0]);
    			StringEntity strEntity = new StringEntity(params[1], "UTF-8");
    			postRequest.setEntity(strEntity);
    			request = postRequest;
    		}
    		else{
        		request = new HttpGet(params[0]);
    		}
    		HttpResponse response = client.execute(request);
    		return response.getEntity();
		} catch (UnsupportedEncodingException e) {

		} catch (MalformedURLException e) {

		} catch (IOException e) {

		}
    	
    	return null;
    }
	
    /**
     * This is used to download a file. This will save it in a local file and report progress to the delegate. 
     * @param params
     */
	private void getContinuesRequest(String... params) {
		try {
			LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
			URL url = new URL(params[0]);
			
			//URL encoding
			url = new URI(url.getProtocol(), url.getUserInfo(), 
					url.getHost(), url.getPort(), url.getPath(),
					url.getQuery(), url.getRef()).toURL();
			
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();
            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            // The file is named after requestURL, not params[0], so the delete in the catch block
            // finds the same file.
            String savePath = fileManager.getAbsolutePathForURL(requestURL, true);
            // Output stream to write file
            OutputStream output = new FileOutputStream(new File(savePath));
     
            byte data[] = new byte[1024];
     
            long total = 0;
            int count;
     
            while ((count = input.read(data)) != -1) {
                total += count;
                if (isCancelled()) {
                	// The catch block deletes the partial file
                	throw new Exception("Task Cancelled");
                }
                
                // publishing the progress, when the server gave the length....
                if (delegate != null && lenghtOfFile > 0) {
                	// total is a long, so 100 * total cannot overflow: 51200 of 102400 bytes gives
                	// 50.
                	int percentage = (int) (100 * total / lenghtOfFile);
                	delegate.percentageDownloadCompleted(percentage, extraInfo);
				}
                // writing data to file
                output.write(data, 0, count);
            }
     
            // flushing output
            output.flush();
     
            // closing streams
            output.close();
            input.close();
            
		} catch (Exception e) {
			// Any failure, including cancellation, removes the partly written file for requestURL.
			LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);
			fileManager.deleteFileForURL(requestURL);
		}
	}
	
    @Override
    protected HttpEntity doInBackground(String... params) {
    	// Downloads never fill responseContent, so the delegate receives an empty string for them.
    	switch (currentRequest) {
		case PDFFileDownloadRequest:
			getContinuesRequest(params);
			break;
	
		default:
			// Reading and caching the body happens here, off the UI thread, before onPostExecute.
			getResponseContent(getSimpleRequest(params));
			break;
		}
        return null;
    }
	
	protected void onProgressUpdate(String sResponse) {
	}

	@Override
    protected void onPostExecute(HttpEntity result) {
        super.onPostExecute(result);
        if (responseContent.length() == 0 && result != null) {
        	getResponseContent(result);
		}

        // Parsing runs on the UI thread, after which the delegate receives the same body that was
        // parsed.
        switch (currentRequest) {
		case PollenRequest:
			ParseManager.parsePollenResponse(responseContent);
			break;
		case WeatherApiRequest:
			ParseManager.parseWeatherResponse(responseContent);
			break;
		default:
			break;
		}
        delegate.backgroundActivityComp(responseContent, currentRequest);
        
    }
	
	/*
	 * This will save file for URL or fetch content from Local
	 */
	private void getResponseContent(HttpEntity result){
		LocalFileManager fileManager = LocalFileManager.sharedFileManager(null);

		if (currentRequest != AppConstant.HttpRequestType.PDFFileDownloadRequest) {
	        try {
	            responseContent = EntityUtils.
						toString(result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				AppDebugLog.println("Network Exception : " + e.toString());
			}
	        if (responseContent.length() > 0) {
	            fileManager.saveContentForURL(requestURL, responseContent);
			}
	        else{
	        	String oldContent = fileManager.getContentForURL(requestURL);
	        	if (oldContent.length() > 0) {
	        		responseContent = oldContent;
				}
			}
		}
	}
}
