/*
 * An AlertDialog with no added behaviour, built from a context.
 */
package yi.avgirls;

import android.app.AlertDialog;
import android.content.Context;

public class MyDialog extends AlertDialog {

	public MyDialog(Context context) {
		super(context);
	}
}
