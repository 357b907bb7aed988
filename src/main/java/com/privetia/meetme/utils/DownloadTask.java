/*
 * AsyncTask that fetches one URL with HTTP GET on a worker thread, reporting progress as a
 * percentage through publishProgress.
 */
package com.privetia.meetme.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * Downloads params[0] into mAddFolder/temp/, then copies the file into mAddFolder and returns that
 * final path; returns null, copying nothing, when the download fails.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
	/**
	 * Read once when the task is constructed; both the temp and the final paths are built from it.
	 */
	private String mAddFolder = FileUtils.getAddPath();



	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);
		new Thread() {
			@Override
			public void run() {
				super.run();
			}
		}.start();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {
		// 先下载整个文件到缓存，然后再复制到要存的目录
		int lenghtOfFile;
		FileOutputStream mFOS = null;
		try {
			URL url = new URL(params[0]);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();
			lenghtOfFile = connection.getContentLength();
			//创建目录
			File mFileFolder = new File(mAddFolder + "/temp/");
			if(!mFileFolder.exists()){
				mFileFolder.mkdirs();
			}
			//创建文件
			mFOS = new FileOutputStream(new File(mFileFolder,FileUtils.getNameFromUrl(params[0])));
			InputStream mIS = connection.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			long total = 0;
			while((len = mIS.read(buffer)) > 0){
				total +=len;
				mFOS.write(buffer,0, len);
				// Percent of the reported content length, e.g. 512 of 2048 bytes gives 25; total
				// is a long, so total * 100 is computed in 64 bits before the cast.
				publishProgress((int) (total * 100 / lenghtOfFile));
			}

		}catch (MalformedURLException e){
			e.printStackTrace();
			return null;

		}catch (ProtocolException e){
			e.printStackTrace();
			return null;

		}catch (IOException e) {
			e.printStackTrace();
			return null;

		}finally {
			// Runs on every exit, including the null returns, so the output stream is flushed and
			// closed before the copy.
			try {
				mFOS.flush();
				mFOS.close();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		//将文件从temp复制到本目录
		FileUtils.CopySdcardFile(mAddFolder+"/temp/"+ FileUtils.getNameFromUrl(params[0]),mAddFolder + FileUtils.getNameFromUrl(params[0]));
		// The final path is mAddFolder followed directly by the file name, without the /temp/
		// part.
		return	mAddFolder + FileUtils.getNameFromUrl(params[0]);

	}
}
