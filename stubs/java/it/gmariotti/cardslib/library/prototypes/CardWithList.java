/* Stand-in for cardslib (see Card): a card with a header and a list of rows. */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.ArrayList;
import java.util.List;

public abstract class CardWithList extends Card {
    private List<ListObject> children = new ArrayList<>();

    public CardWithList(Context context) {
        super(context);
    }

    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    public interface OnItemClickListener {
        void onItemClick(ListObject object);
    }

    public static class DefaultListObject implements ListObject {
        protected final Card mParentCard;
        private OnItemClickListener onItemClickListener;

        public DefaultListObject(Card parentCard) {
            mParentCard = parentCard;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            onItemClickListener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return onItemClickListener;
        }
    }

    /** Builds the header, the card's own setup and the list. */
    public void init() {
        mCardHeader = initCardHeader();
        initCard();
        children = initChildren();
    }

    protected abstract CardHeader initCardHeader();

    protected abstract void initCard();

    protected abstract List<ListObject> initChildren();

    /** Fills a row's view for one list object. */
    public abstract View setupChildView(ListObject object, View convertView);

    public abstract int getChildLayoutId();

    /** Whether an empty list shows an empty view; this replacement has none, so it is always off. */
    public void setUseEmptyView(boolean useEmptyView) {
    }

    @Override
    public void addViews(ViewGroup parent) {
        super.addViews(parent);
        for (final ListObject child : children) {
            View row = setupChildView(child, LayoutInflater.from(mContext).inflate(getChildLayoutId(), parent, false));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (child.getOnItemClickListener() != null) {
                        child.getOnItemClickListener().onItemClick(child);
                    }
                }
            });
            parent.addView(row);
        }
    }
}
