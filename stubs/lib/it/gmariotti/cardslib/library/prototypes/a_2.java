// Stand-in for the card library's card with a list (not served by any registry): w() builds the
// header and the items that CardViewNative shows.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {

	/** One item of the list; its listener is called when its row is tapped. */
	public static class c_2 {
		public d_2 listener;
	}

	public interface d_2 {
		void a(c_2 item);
	}

	public static class a_3 extends c_2 {

		public a_3(b_2 parentCard) {
		}

		public void a(d_2 listener) {
			this.listener = listener;
		}
	}

	public i header;
	public List<c_2> items;

	protected a_2(Context context) {
		super(context);
	}

	protected abstract i a();

	protected abstract void b();

	protected abstract List<c_2> c();

	/** Fills an inflated row of layout d() for the item. */
	public abstract View a(c_2 item, View view);

	public abstract int d();

	/** Whether an empty list shows an empty view: this stand-in has none to show. */
	protected void a(boolean useEmptyView) {
	}

	public void w() {
		header = a();
		b();
		items = c();
	}
}
