/*
 * Lets the user pick tags from a grid and returns them to the caller. The names come from tag.json
 * in assets, split on commas with duplicates dropped. CheckItemAdapter holds a position-to-checked
 * map that the grid's click handler updates. The finish button puts the checked names, in grid
 * order, into the string array extra "checked" and ends with RESULT_OK. A touch that reaches the
 * activity itself closes it without a result, which the caller sees as cancelled.
 */
package yi.avgirls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends Activity {
	private GridView gv;
	private ArrayList<String> list = new ArrayList<String>();

	private CheckItemAdapter mAdapter;
	private MyDialog dialog;

	private int checkNum; // 记录选中

	private LinearLayout layout;

	private Button btnFinish;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tag);

		dialog = new MyDialog(this);
		gv = (GridView) findViewById(R.id.gv_tag);
		list = new ArrayList<String>();

		initData();

		mAdapter = new CheckItemAdapter(list, this);
		gv.setAdapter(mAdapter);

		layout = (LinearLayout) findViewById(R.id.layout_tag);
		// The empty listener makes the layout clickable, so taps on it are consumed and do not
		// reach onTouchEvent, which would close the picker.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view is expected to carry its ViewHolder as its tag.
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.cb.toggle();// 反转CheckBox的选中状态
				mAdapter.getIsSelected().put(position, holder.cb.isChecked());// 注意这里是取的isChecked而不是isSelected
				if (holder.cb.isChecked())// 如果该项被选中
				{
					checkNum++;
				} else
					// 否则
					checkNum--;
			}
		});

		btnFinish = (Button) findViewById(R.id.btn_tagfinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				List<String> lst = new ArrayList<String>();
				// Walks positions from 0 upward, so the returned names follow grid order.
				for (int i = 0; i < mAdapter.getIsSelected().size(); i++) {
					if (mAdapter.getIsSelected().get(i)) {
						lst.add(list.get(i));
					}
				}

				String[] strTag = lst.toArray(new String[lst.size()]);
				intent.putExtra("checked", strTag);
				// 将选中的标签返回给调用的Activity
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	private void initData() {
		String strJson = DataLoader.GetJsonFromAssets(Constant.TAG_ONASSEST);
		// The split is on commas alone, so spaces or line breaks around a name stay part of it,
		// and names that differ only by whitespace count as separate tags.
		String[] strTag = strJson.split(",");
		for (String s : strTag) {
			if (list.contains(s) == false) {
				list.add(s);
			}
		}
	}
}
