/*
 * Shows a list of entries with images and lets the user narrow it by typed text or by chosen tags.
 * On start, a worker thread fills dataArray from list.json on external storage, or from the assets
 * copy when that yields nothing. It then appends only the server entries whose Id is new and
 * labels them with the newstr text. The worker sends message 0 to a Handler made on the main
 * thread, and that Handler attaches the adapter. Typing calls filterKey and the tag picker's
 * result goes to filterTags; both set a fresh adapter over a subset of dataArray, and tapping a
 * row opens Tabs for that entry.
 */
package yi.avgirls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AsyncListImage extends Activity {
	private ImageAndTextListAdapter adapter;
	private ListView list;
	/**
	 * Master list of all loaded entries. The filters only read it, and an empty filter hands this
	 * same list to the new adapter rather than a copy.
	 */
	List<ImageAndText> dataArray;
	private Handler handler;
	private EditText editFilter;
	private ImageButton btnClear;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		ImageButton btnTag = (ImageButton) findViewById(R.id.btnMain);
		btnClear = (ImageButton) findViewById(R.id.btnClear);
		btnTag.setOnClickListener(new TagButtonListener());
		btnClear.setOnClickListener(new ClearButtonListener());

		editFilter = (EditText) findViewById(R.id.editFilter);
		editFilter.addTextChangedListener(new TextChanged());

		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new ItemClick());

		dataArray = new ArrayList<ImageAndText>();

		// 在主线程中刷新列表
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 0 is handled. initData sends it once, after assigning adapter, so
				// adapter is set when this runs.
				switch (msg.what) {
				case 0x0:
					adapter.notifyDataSetChanged();
					list.setAdapter(adapter);
					break;
				}
			}
		};
		initData();
	}

	private void initData() {
		// The spinner is shown before the worker starts and is dismissed at the end of its run,
		// after the message is sent.
		final ProgressDialog dialog = new ProgressDialog(AsyncListImage.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setIndeterminate(false);
		dialog.show();
		new Thread(new Runnable() {
			public void run() {
				try {
					// 读取SD卡上的列表
					List<ImageAndText> lstSD = DataLoader.GetListFromSDCard();
					// Entries from external storage go in first, so they keep their order at the
					// top of the list.
					dataArray.addAll(lstSD);

					// SD卡上没有列表时读取Assets中的列表
					if (lstSD.size() == 0) {
						List<ImageAndText> lstAsset = DataLoader.GetListFromAssets();
						dataArray.addAll(lstAsset);
					}
					// 从服务器获取列表，只添加新的条目
					List<ImageAndText> lstNet = DataLoader.GetListFromServer();
					// Example: loaded ids 1 and 2 with server ids 2 and 3 leave only entry 3,
					// which is labelled as new and appended.
					lstNet = DataLoader.addList(dataArray, lstNet);
					for (int k = 0; k < lstNet.size(); k++) {
						lstNet.get(k).setDesc(getResources().getString(R.string.newstr));
					}
					dataArray.addAll(lstNet);
				} catch (Exception e) {
				}
				// This runs whether or not loading threw, so the entries loaded so far are shown
				// and the spinner always closes. The adapter is built here, but it is attached to
				// the list only in the handler on the main thread.
				adapter = new ImageAndTextListAdapter(AsyncListImage.this,
						dataArray, list);
				handler.sendEmptyMessage(0x0);
				dialog.dismiss();
			}
		}).start();
	}

	/**
	 * Only request 0 with RESULT_OK changes the list; a picker closed any other way leaves the
	 * current filter showing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case RESULT_OK:
				// Request code 0 comes from TagButtonListener. "checked" is the array that
				// DialogActivity returns.
				String[] strResult = data.getExtras().getStringArray("checked");
				filterTags(strResult);
				break;
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps entries whose Tag contains at least one chosen tag as a substring, and the break adds
	 * an entry once even when several tags match. Example: Tag "a,b" with chosen "b" is kept. An
	 * empty selection shows every entry. Only the list's adapter is replaced; the adapter field
	 * keeps the full list.
	 */
	private void filterTags(String[] strTag) {
		List<ImageAndText> tmpList = new ArrayList<ImageAndText>();
		if (strTag.length == 0) {
			tmpList = dataArray;
		} else {
			for (int i = 0; i < dataArray.size(); i++) {
				ImageAndText tmp = dataArray.get(i);

				for (int k = 0; k < strTag.length; k++) {
					if (tmp.getTag() != "") {
						if (tmp.getTag().contains(strTag[k])) {
							tmpList.add(tmp);
							break;
						}
					}
				}
			}
		}
		ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this,
				tmpList, list);
		list.setAdapter(adapter);

	}

	/**
	 * Keeps an entry when its Tag equals the key, its Name contains it, or its Ename in upper or
	 * lower case contains it. The key is trimmed only for the blank test, not for matching.
	 * Example: key "AB" matches Ename "Abc" through "ABC", but key "Ab" matches neither case form.
	 */
	private void filterKey(String strKey) {
		List<ImageAndText> tmpList = new ArrayList<ImageAndText>();
		if (strKey.trim().length() == 0) {
			tmpList = dataArray;
		} else {
			for (int i = 0; i < dataArray.size(); i++) {
				ImageAndText tmp = dataArray.get(i);

				if (tmp.getTag() != "" && tmp.getTag().equals(strKey)) {
					tmpList.add(tmp);
				} else if (tmp.getName().contains(strKey)) {
					tmpList.add(tmp);
				} else if (tmp.getEname().toUpperCase().contains(strKey)
						|| tmp.getEname().toLowerCase().contains(strKey)) {
					tmpList.add(tmp);
				}
			}
		}

		ImageAndTextListAdapter adapter = new ImageAndTextListAdapter(this,
				tmpList, list);
		list.setAdapter(adapter);

	}

	public final class ItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View arg1, int position,
				long id) {
			// The item is read through the adapter, so the position refers to the filtered list on
			// screen, not to dataArray.
			ImageAndText t = (ImageAndText) parent.getItemAtPosition(position);
			Intent intent = new Intent();

			intent.putExtra("imgurl", t.getImageUrl());
			intent.putExtra("id", t.getId());

			intent.setClass(AsyncListImage.this, Tabs.class);
			startActivity(intent);

		}

	}

	// 打开标签选择的按钮监听器
	class TagButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the tag picker for a result; the chosen tags come back through
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(AsyncListImage.this, DialogActivity.class);
			startActivityForResult(intent, 0);

		}
	}

	// 清空过滤条件的按钮监听器
	class ClearButtonListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// setText fires onTextChanged, which shows all entries and makes this button visible,
			// so hiding it has to come after.
			editFilter.setText("");

			btnClear.setVisibility(View.GONE);

		}
	}

	public final class TextChanged implements TextWatcher {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Runs on every edit, so each keystroke rebuilds the filtered adapter from dataArray.
			btnClear.setVisibility(View.VISIBLE);
			filterKey(s.toString());
		}

		public void afterTextChanged(Editable s) {

		}

	}

}
