// Stand-in for the card library's base card (not served by any registry): holds the context
// that the card was made with.
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {

	protected final Context v;

	protected b_2(Context context) {
		this.v = context;
	}
}
