// Stand-in for the card library's card view (not served by any registry): shows a card's header
// and one row per item, and hands a tap on a row to that item's listener.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

/**
 * This is a plain vertical LinearLayout, whereas the library's CardViewNative is built on the
 * support library's CardView.
 */
public class CardViewNative extends LinearLayout {

	private a_2 card;

	public CardViewNative(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public a_2 getCard() {
		return card;
	}

	public void setCard(a_2 card) {
		a(card);
	}

	/** Replaces the card shown. */
	public void a(final a_2 card) {
		this.card = card;
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View header = inflater.inflate(card.header.layout, this, false);
		addView(header);
		card.header.a(header);
		for (final a_2.c_2 item : card.items) {
			View row = card.a(item, inflater.inflate(card.d(), this, false));
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (item.listener != null) {
						item.listener.a(item);
					}
				}
			});
			addView(row);
		}
	}
}
