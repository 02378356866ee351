// Stand-in for the card library's card header (not served by any registry): its layout, its
// title A, and a(View), which fills the inflated layout.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {

	public String A;
	public final int layout;

	public i(Context context, int layout) {
		this.layout = layout;
	}

	public void a(View view) {
	}
}
