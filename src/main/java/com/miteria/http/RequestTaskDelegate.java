package com.miteria.http;

import com.bralevel.data.AppConstant;

/**
 * Callbacks a RequestTask uses to report its finished response body and download progress.
 */
public interface RequestTaskDelegate {
	public void backgroundActivityComp(String responseString, AppConstant.HttpRequestType requestType);
	public void percentageDownloadCompleted(int percentage, Object extraInfo);
	public void codeError(int code);
	public void timeOut();
}
