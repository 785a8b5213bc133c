/*
 * Stand-in for the cardslib library, which no registry here serves: a small working replacement
 * with only the members that the app calls. A card shows its header and, in CardWithList, a row
 * per list object.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Card {
    protected Context mContext;
    protected CardHeader mCardHeader;

    public Card(Context context) {
        mContext = context;
    }

    /** Adds the card's views to the given view; CardViewNative calls it. */
    public void addViews(ViewGroup parent) {
        if (mCardHeader != null) {
            View header = LayoutInflater.from(mContext).inflate(mCardHeader.innerLayout, parent, false);
            parent.addView(header);
            mCardHeader.setupInnerViewElements(header);
        }
    }
}
