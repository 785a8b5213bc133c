/* Stand-in for cardslib (see Card): a card's header, shown from its inner layout. */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    public final int innerLayout;
    public String mTitle;

    public CardHeader(Context context, int innerLayout) {
        this.innerLayout = innerLayout;
    }

    /** Fills the inflated inner layout; subclasses set their views here. */
    public void setupInnerViewElements(View view) {
    }
}
