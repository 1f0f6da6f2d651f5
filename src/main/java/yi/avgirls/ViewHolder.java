/*
 * Groups a TextView and a CheckBox reference in package-visible fields.
 */
package yi.avgirls;

import android.widget.CheckBox;
import android.widget.TextView;

public class ViewHolder{
	TextView tv;
	CheckBox cb;
}
