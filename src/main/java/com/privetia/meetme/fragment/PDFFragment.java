/*
 * Shows the current event's documents as a paged, pull-to-refresh list grouped by category, and
 * opens a tapped document in MuPDFActivity. getPDFList asks for one page; callBackSuccess replaces
 * mPdfArray on page 1 or appends later pages, initData turns it into PDFEntity rows ordered by
 * category, and updateData binds a new PDFAdapter. callBackFailed falls back to a per-event,
 * per-page cache file on external storage. The page and total_page fields are shared by the
 * loaders, the list listeners and the adapter, which switches load-more from them. A tapped
 * document is opened from disk if present; otherwise downLoadDocTask fetches it into a temp
 * folder, copies it beside the others and opens it.
 */
package com.privetia.meetme.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.privetia.meetme.MainActivity;
import com.privetia.meetme.R;
import com.privetia.meetme.entity.PDFEntity;
import com.privetia.meetme.utils.FileUtils;
import com.privetia.meetme.utils.NetUtils;
import com.privetia.meetme.utils.StringUtils;
import com.privetia.meetme.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFFragment extends BaseFragment {
	private Button mBackButton;
	private TextView mTitle;
	private XListView mListView;
	private PDFAdapter adapter;
	private String mMid;
	/**
	 * All document_list entries loaded so far. Page 1 replaces it and later pages are appended, so
	 * it spans pages 1 to page.
	 */
	JSONArray mPdfArray = null;
	// 默认页数
	private int page = 1;
	// 总页数
	private int total_page = 1;
	
	/**
	 * Label for the next onLoad. It holds the time the previous load finished, or the setup time
	 * before any load.
	 */
	private String mPreUpdateTime = "";
	
	String mDocsFolder = "";
	
	Set<String> mTitleSet = null;
	Map<String, ArrayList<String>> mMap = null;
	List<PDFEntity> listPDFEntity = null;
	/**
	 * Scratch buffer that getGroupListPDFEntity fills with one list per category. initData empties
	 * it after flattening.
	 */
	List<List<PDFEntity>> baseListPDFEntities = null;
	private String title_pdf = null;
	private static final int PROGRESSGONE = 0;
	private static final int PROGRESSSHOW = 1;
	private ProgressBar progressBar;
	/**
	 * Display name for the viewer. It is set on each click and read by gotoShowPDF.
	 */
	private String pdfName;
	
	/**
	 * Runs on the thread that created the fragment, so downLoadDocTask's background thread and
	 * callBackFailed post codes here instead of touching views. Code 8 marks a load-more that
	 * failed without a network.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case PROGRESSGONE:
				progressBar.setVisibility(View.GONE);
				break;
			case PROGRESSSHOW:
				progressBar.setVisibility(View.GONE);
				break;
			case 8:
				mListView.setPullLoadEnable(true);
				Toast.makeText(getActivity(), R.string.no_net, Toast.LENGTH_SHORT).show();
				break;
			}
			
			super.handleMessage(msg);
		}
		
	};
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Bundle mBundle = getArguments();
		if (mBundle != null) {
			title_pdf = mBundle.getString("titleName");
		}

		mMid = StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID");

		mDocsFolder = FileUtils.getPdfDirPath();

		mBackButton = getmLeftButton();
		mTitle = getmTitle();

		mPreUpdateTime = createTimeStr(new Date());

		mListView = (XListView) getActivity().findViewById(R.id.pdfListView);
		progressBar = (ProgressBar) getActivity().findViewById(R.id.progressBar);

		getPDFList();

		mListView.setPullLoadEnable(false);

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads from page 1.
				page = 1;
				getPDFList();
			}

			@Override
			public void onLoadMore() {
				// Past the last page nothing is requested; the spinners stop and page is clamped
				// back. For example, with total_page 3, page goes to 4 and returns to 3.
				page++;
				if (page <= total_page) {
					getPDFList();
				} else {
					onLoad();
					page = total_page;
				}
			}

		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((MainActivity) getActivity()).addProgressView();
				
				// The document is read from the adapter's list, which is grouped by category as
				// the rows show it. The click position is one ahead of the list index, so row 1
				// reads element 0.
				PDFEntity mPdfEntity = adapter.listPdfEntities.get(position - 1);
				String mPdfTitle = mPdfEntity.getDoc_name();
				StringUtils.setSharedpreferenceData(getActivity(), "PDF_NAME", mPdfTitle);
				
				String mFileName = FileUtils.getNameFromUrl(mPdfEntity.getDoc_file());
				pdfName = FileUtils.getNameFromUrl(mPdfEntity.getDoc_name());
				
				// The name comes from a server URL and is joined to mDocsFolder. Rejecting
				// separators, "." and ".." keeps the file inside that folder. An empty name is
				// rejected here too.
				if (!isPlainFileName(mFileName)) {
					((MainActivity) getActivity()).removeProgressView();
					return;
				}
				
				final String mDocsFilePath = mDocsFolder + mFileName;
				File file = new File(mDocsFilePath);

				if (file.exists()) {
					gotoShowPDF(mDocsFilePath);
				} else {
					String mFileUrl = mPdfEntity.getDoc_file();
					
					downLoadDocTask task = new downLoadDocTask();
					
					task.execute(mFileUrl);

				}
			}

		});
	}

	/**
	 * Accepts a bare name such as "agenda.pdf". Null, "", "a/b.pdf" and "..\x" are refused.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.equals(".")
				&& !name.equals("..") && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0;
	}

	/**
	 * Opens only an existing regular file, with the path as the Intent data and pdfName as the
	 * "pdfName" extra. The progress view is removed only on this path.
	 */
	public void gotoShowPDF(final String filePath){
		if (FileUtils.isFile(filePath)) {
			
			Uri mUri = Uri.parse(filePath);
			
			if (getActivity() != null) {
				Intent intent = new Intent(getActivity(), MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				Bundle mBundle = new Bundle();
				mBundle.putString("pdfName", pdfName);
				intent.putExtras(mBundle);
				intent.setData(mUri);
				startActivity(intent);
				
				((MainActivity) getActivity()).removeProgressView();
			}
		}
	}
	
	private void getPDFList() {
		// The cache key names the page, e.g. "2-pdf.txt" for page 2. callBackSuccess compares
		// replies against it, so a reply for another page is ignored.
		String mURL = "http://api.example/api/document/get_document_list?"
				+ StringUtils.strConfig() + "&mid="
				+ StringUtils.getSharedpreferenceData(getActivity(), "EVENT_ID")
				+ "&page=" + page;

		initWith(mURL, page + "-" + "pdf.txt", true);

	}

	/**
	 * Does nothing while mPdfArray is null or until onResume has created listPDFEntity. An element
	 * missing one of the read keys throws JSONException and only that element is dropped. The rows
	 * are then regrouped: categories A, B, A, C become A, A, B, C, keeping order inside each
	 * category, and baseListPDFEntities is emptied for the next call.
	 */
	private void initData() {
		if (mPdfArray != null && listPDFEntity != null) {
			listPDFEntity.clear();
			for (int i = 0; i < mPdfArray.length(); i++) {
				PDFEntity pdfEntity = new PDFEntity();
				try {
					pdfEntity.setDoc_name(((JSONObject) mPdfArray.get(i))
							.getString("doc_name"));
					pdfEntity.setDoc_file(((JSONObject) mPdfArray.get(i))
							.getString("doc_file"));
					pdfEntity.setDoc_cate_name(((JSONObject) mPdfArray.get(i))
							.getString("doc_cate_name"));
					pdfEntity.setDoc_cate_id(((JSONObject) mPdfArray.get(i))
							.getString("doc_file"));
					pdfEntity.setId(((JSONObject) mPdfArray.get(i))
							.getString("id"));

					listPDFEntity.add(pdfEntity);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Grouping reads element 0, so an empty page skips it. The flatten loop then sees an
			// empty buffer and the list stays empty.
			if (listPDFEntity != null && listPDFEntity.size() > 0) {
				getGroupListPDFEntity(listPDFEntity);
			}

			listPDFEntity.clear();
			
			for (int i = 0; i < baseListPDFEntities.size(); i++) {
				for (int j = 0; j < baseListPDFEntities.get(i).size(); j++) {
					listPDFEntity.add(baseListPDFEntities.get(i).get(j));
				}
			}
			baseListPDFEntities.clear();
		}
	}

	/**
	 * A new adapter is bound each time over the shared listPDFEntity. On page 1 the selection is
	 * position 1, which the click handler maps to element 0. With 20 rows on page 2 the selection
	 * is 21.
	 */
	private void updateData() {
		if (listPDFEntity != null) {
			adapter = new PDFAdapter(listPDFEntity);
			mListView.setAdapter(adapter);
			mListView.setSelection(adapter.getCount() * (page - 1) + 1);
		}
	}

	/**
	 * The label is set from the stored time before the new time is taken. It therefore shows when
	 * the load before this one finished.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(mPreUpdateTime);
		mPreUpdateTime = createTimeStr(new Date());
	}

	@SuppressLint("SimpleDateFormat")
	public String createTimeStr(Date date) {
		// kk is the hour from 1 to 24, so a time just after midnight prints as 24:05:09.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd kk:mm:ss");
		return sdf.format(date);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.pdf_layout, container, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("MainScreen");
		
		((MainActivity) getActivity()).removeProgressView();

		// Each resume starts over with fresh lists and page 1, so returning from the viewer
		// reloads the first page.
		baseListPDFEntities = new ArrayList<List<PDFEntity>>();
		listPDFEntity = new ArrayList<PDFEntity>();

		page = 1;
		getPDFList();

		if (title_pdf != null) {
			mTitle.setText(title_pdf + "");
		} else {
			mTitle.setText(getString(R.string.docs_title));
		}

		mBackButton.setBackgroundResource(R.drawable.icon_meun);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					((MainActivity) getActivity()).toggle();
				}
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Splits the list by category recursively. Element 0's category and its matches form one group
	 * appended to baseListPDFEntities, and the rest recurse. Groups therefore come in order of
	 * first appearance, and the recursion depth equals the number of categories. The list must not
	 * be empty, and a null category on element 0 throws. Returns the shared field, not a new list.
	 */
	public List<List<PDFEntity>> getGroupListPDFEntity(List<PDFEntity> list) {
		List<PDFEntity> samplePdfEntities = new ArrayList<PDFEntity>();
		List<PDFEntity> differentPdfEntities = new ArrayList<PDFEntity>();
		
		samplePdfEntities.add(list.get(0));

		for (int i = 1; i < list.size(); i++) {
			if (list.get(0).getDoc_cate_name()
					.equals(list.get(i).getDoc_cate_name())) {
				samplePdfEntities.add(list.get(i));
			} else {
				differentPdfEntities.add(list.get(i));
			}
		}

		baseListPDFEntities.add(samplePdfEntities);
		if (!differentPdfEntities.isEmpty()) {
			getGroupListPDFEntity(differentPdfEntities);
		}

		return baseListPDFEntities;
	}


	/**
	 * getItem and getItemId return placeholders; the click handler reads listPdfEntities directly.
	 */
	public class PDFAdapter extends BaseAdapter {
		List<PDFEntity> listPdfEntities;

		public PDFAdapter(List<PDFEntity> listPdfEntities) {
		
			this.listPdfEntities = listPdfEntities;
		}

		@Override
		public int getCount() {
			return listPdfEntities == null ? 0 : listPdfEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.pdf_item_layout, null);
				viewHolder.pdf_linear_parent = (LinearLayout) view
						.findViewById(R.id.pdf_linear_parent);
				viewHolder.pdf_title_type = (TextView) view
						.findViewById(R.id.pdf_title_type);
				viewHolder.pdfName = (TextView) view.findViewById(R.id.pdfName);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			// Load-more is switched off once the last page is shown. This check runs for every row
			// drawn.
			if(page == total_page){
				mListView.setPullLoadEnable(false);
			}else{
				mListView.setPullLoadEnable(true);
			}
			
			// A header appears when the previous row's category does not end with this row's
			// category, so equal neighbours share one header. The first row compares against ""
			// and shows its header unless its own category is empty.
			String previewChar = "";
			int idx = pos - 1; 
			if (idx >= 0) {
				previewChar = listPdfEntities.get(idx).getDoc_cate_name();
			}

			String currentChar = listPdfEntities.get(pos).getDoc_cate_name();

			String sectionTitle = listPdfEntities.get(pos).getDoc_cate_name();
			
			if (!previewChar.endsWith(currentChar)) {
				viewHolder.pdf_title_type.setVisibility(View.VISIBLE);
				viewHolder.pdf_title_type.setText(sectionTitle);
			} else {
				viewHolder.pdf_title_type.setVisibility(View.GONE);
			}

			viewHolder.pdfName.setText(listPdfEntities.get(pos).getDoc_name());

			return view;
		}

		class ViewHolder {
			LinearLayout pdf_linear_parent;
			TextView pdf_title_type;
			TextView pdfName;
		}
	}

	@Override
	public void callBackSuccess(JSONObject result, String cache_dir) {
		super.callBackSuccess(result, cache_dir);
		
		// Only the reply for the current page is used, but onLoad runs for any reply.
		if (cache_dir.equals(page + "-" + "pdf.txt")) {
			try {
				total_page = Integer.parseInt(new JSONObject(
						result.toString()).getString("total_page"));

			// A page beyond the server's total has its cache file removed and page is clamped. For
			// example, mMid 42 and page 4 give .../meetme/cache/data/0/42-4-pdf.txt.
			if (page > total_page) {

					boolean isFileExit = FileUtils.isFile(Environment.getExternalStorageDirectory()
							+ "/meetme/cache/data/0/" + mMid
							+ "-" + page + "-pdf.txt");
					if (isFileExit) {

						File file = new File(Environment.getExternalStorageDirectory()
								+ "/meetme/cache/data/0/" + mMid
								+ "-" + page + "-pdf.txt");
						file.delete();
					}

					page = total_page;
				}

				if (page > 1) {
					JSONArray tmp = result.getJSONArray("document_list");
					mPdfArray = StringUtils.joinJSONArray(mPdfArray, tmp);
				} else {
					mPdfArray = result.getJSONArray("document_list");
				}

				initData();

				updateData();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			onLoad();
	}

	@Override
	public void callBackFailed(String cache_dir) {
		super.callBackFailed(cache_dir);

		// Loading more without a network shows a toast, re-enables pull-to-load and steps the page
		// back. Any other failure falls back to the cached file for mMid and the current page.
		if (page > 1 && !NetUtils.checkNetworkInfo(getActivity())) { //load more data

			handler.sendEmptyMessage(8);
			page--;
			onLoad();

		} else {
				// The cache path has the same form as in callBackSuccess: mMid, then the page,
				// then "-pdf.txt".
				boolean isFileExit = FileUtils.isFile(Environment.getExternalStorageDirectory()
						+ "/meetme/cache/data/0/" + mMid
						+ "-" + page + "-pdf.txt");
				if (isFileExit) {
					String readString = FileUtils
							.readSDFile(Environment.getExternalStorageDirectory()
									+ "/meetme/cache/data/0/" + mMid
									+ "-" + page + "-pdf.txt");
					JSONObject cachedJson = null;
					try {
						cachedJson = new JSONObject(readString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// On page 1 the cached page replaces the array; a later page is appended to it,
					// as callBackSuccess does. Unparseable cache on page 1 leaves it null, and
					// initData then does nothing.
					if (page == 1) {
						mPdfArray = null;
					}
					if (cachedJson != null) {
						try {
							JSONArray tmp = cachedJson.getJSONArray("document_list");
							mPdfArray = page > 1 ? StringUtils.joinJSONArray(mPdfArray, tmp) : tmp;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					initData();
					updateData();
				} else {
					// The page that failed to load is stepped back, so the next load-more asks
					// for it again.
					if (page > 1)
						page--;
				}

				onLoad();
			}
	}
	
	@Override
	public void onDestroy() {
		// fileName is the name of the last document downloaded by downLoadDocTask, and that copy
		// is deleted when the fragment goes. With no download, fileName is null and the path ends
		// in "null".
		if (FileUtils.isFile(mDocsFolder + fileName)) {
			File file = new File(mDocsFolder + fileName);
			file.delete();
		}
		
		if(task != null){
			task.cancel(true);
		}
		
		super.onDestroy();
	}

	downLoadDocTask task;
	/**
	 * Written on the task's background thread and read in onDestroy.
	 */
	private String fileName;
	private class downLoadDocTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {

			int count;

			fileName = FileUtils.getNameFromUrl(params[0]);

			FileOutputStream mFOS = null;

			// Stays null unless the whole document was read, so a failed download is not copied.
			String mResult = null;

			try {
				URL url = new URL(params[0]);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();

				// The length is used only for the percentage: 512 of 2048 bytes gives 25.
				int lenghtOfFile = connection.getContentLength();

				// The body goes into temp first and is copied to mDocsFolder only after a complete
				// read. The click handler's exists check therefore does not find a partial file
				// from this task.
				File mFileFolder = new File(mDocsFolder + "/temp/");

				if (!mFileFolder.exists()) {
					mFileFolder.mkdirs();
				}

				mFOS = new FileOutputStream(new File(mFileFolder,
						FileUtils.getNameFromUrl(params[0])));

				InputStream inputStream = connection.getInputStream();

				byte data[] = new byte[1024];
				long total = 0;

				// Progress codes go through handler so the view change runs on its thread, not
				// this background one.
				Message message = new Message();
				message.what = PROGRESSSHOW;
				handler.sendMessage(message);
				
				// read returns -1 at end of stream, which ends the loop.
				while ((count = inputStream.read(data)) > 0) {
					total += count;

					mFOS.write(data, 0, count);

					publishProgress((int) (total * 100 / lenghtOfFile));
				}

				mResult = mDocsFolder + FileUtils.getNameFromUrl(params[0]);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					// mFOS is null when the failure came before the stream opened, and that
					// exception is caught here too.
					mFOS.flush();
					mFOS.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mResult != null) {
					FileUtils.CopySdcardFile(mDocsFolder + "/temp/"
							+ FileUtils.getNameFromUrl(params[0]), mDocsFolder
							+ FileUtils.getNameFromUrl(params[0]));
				}
				
				Message message = new Message();
				message.what = PROGRESSGONE;
				handler.sendMessage(message);
			}

			return mResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, which gotoShowPDF needs. A failed download
			// opens nothing and only ends the progress view.
			if (result != null) {
				gotoShowPDF(result);
			} else if (getActivity() != null) {
				((MainActivity) getActivity()).removeProgressView();
			}
			
		}

	}

}
