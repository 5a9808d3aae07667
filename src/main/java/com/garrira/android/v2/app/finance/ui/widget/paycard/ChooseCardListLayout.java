/*
 * Builds a vertical list of selectable bank cards. setCards clears the layout, inflates one row
 * per BankCardInfo, appends either the add-card row or a tip text, and then marks the row whose
 * bankAccount equals that of the selected card. Row clicks and the add-card click go to the
 * ChooseCardListener given through setChooseCardItemListener. The listener is read at click time,
 * so it can be set after setCards. The add-card row is inflated once in initLayout and reused on
 * every call.
 */
package com.garrira.android.v2.app.finance.ui.widget.paycard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.model.paycard.BankCardInfo;
import com.garrira.android.v2.app.finance.util.BankCode;
import com.garrira.android.v2.app.finance.util.FinanceTextHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ChooseCardListLayout extends LinearLayout {

    /**
     * Created in initLayout and used to inflate every card row.
     */
    private LayoutInflater inflater;
    /**
     * A single instance reused across setCards calls. Clearing the children first detaches it,
     * which matters because adding a view that already has a parent throws.
     */
    private View addNewCardView;
    private ChooseCardListener listener;

    public interface ChooseCardListener {

        void onCardItemSelected(View view, int position, BankCardInfo bankCardInfo);

        void onAddCardClick(View v);
    }

    public ChooseCardListLayout(Context context) {
        super(context);
        initLayout(context);
    }

    public ChooseCardListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public ChooseCardListLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context){
        this.setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);

        // Inflated with a null root, so its layout params come from the addView call in setCards.
        addNewCardView = inflater.inflate(R.layout.choose_card_add_item,null);

        TextView leftView = (TextView) addNewCardView.findViewById(R.id.choose_card_add_left);
        // Both side views are drawn with the shared GlobalApp.iconFont typeface.
        leftView.setTypeface(GlobalApp.iconFont);

        TextView rightView = (TextView) addNewCardView.findViewById(R.id.choose_card_add_right);
        rightView.setTypeface(GlobalApp.iconFont);
    }

    public void setCards(List<BankCardInfo> cardList, boolean hasAddCardBtf, String addBtfTxt, BankCardInfo selectCardInfo, boolean showCardHide) {

        // Removes children without requesting layout. The addView calls that follow request
        // layout, and invalidate at the end forces a redraw.
        super.removeAllViewsInLayout();

        // Stays -1 when selectCardInfo or its bankAccount is null, or when no card matches, and
        // then no row is marked.
        int showIndexInList = -1;

        // One params object shared by every row: full width, height wrapping the content.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (cardList != null) {

            for (int i = 0; i < cardList.size(); i++) {

                View currentView = null;

                currentView = inflater.inflate(R.layout.choose_card_normal_item,null);

                final BankCardInfo card = cardList.get(i);

                // 显示选中
                if (selectCardInfo != null && selectCardInfo.bankAccount != null && selectCardInfo.bankAccount.equals(card.bankAccount)) {
                    // Later matches overwrite earlier ones, so when accounts repeat, the last
                    // matching row is marked.
                    showIndexInList = i;
                }

                bindCardItem(currentView, card, i);
                super.addView(currentView, lp);
            }
        }

        // Exactly one of the add-card row or the tip view is appended after the cards.
        if (hasAddCardBtf) {
            super.addView(addNewCardView, lp);

            TextView middle = (TextView) addNewCardView.findViewById(R.id.choose_card_add_middle_tv);
            middle.setText(addBtfTxt);
            // Setting the click listener on each call replaces the previous one on the reused
            // view.
            addNewCardView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onAddCardClick(v);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            addTipView(showCardHide);
        }

        // Runs after all children are added. Card rows are added first from index 0, so the list
        // index equals the child index.
        if(showIndexInList >= 0){
            setItemSelected(showIndexInList);
        }

        super.invalidate();

    }

    /**
     * When showBt is true the view gets empty text and only adds spacing. Otherwise it shows the
     * fixed message. Padding is 11, 15, 11 and 0 dp converted to pixels, and the text size of 12
     * uses the default sp unit.
     */
    private void addTipView(boolean showBt){
        TextView tv = new TextView(getContext());
        tv.setTextColor(this.getResources().getColor(R.color.color_common_2));
        tv.setTextSize(12);
        tv.setPadding(DensityUtil.dp2px(11),DensityUtil.dp2px(15),DensityUtil.dp2px(11),0);
        if(showBt){
            tv.setText("");
        }else{
            tv.setText("您已绑定3张还款卡，不能再添加新卡");
        }
        addView(tv);
    }

    // 绑定银行卡节点
    private void bindCardItem(View itemView, BankCardInfo card, final int position) {

        // A null card leaves the row as inflated but still clickable, and its click passes null to
        // the listener.
        if(card!=null){
            ImageView leftImageV = (ImageView) itemView.findViewById(R.id.choose_card_normal_left);
            TextView middleTV = (TextView) itemView.findViewById(R.id.choose_card_normal_middle);

            leftImageV.setImageResource(BankCode.getIconResByCode(card.bankCode));

            middleTV.setText(FinanceTextHelper.buildBankCardTitle(getContext(), card));
        }

        itemView.setClickable(true);
        // Final copies so the anonymous click handler can capture the row and its card.
        final View currentView = itemView;
        final BankCardInfo cardF=card;
        itemView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if(listener!=null){
                    listener.onCardItemSelected(currentView,position,cardF);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    /**
     * Returns the single reused add-card row, whether or not it is currently attached.
     */
    public View getAddNewCardLayout() {
        return addNewCardView;
    }


    // 设置选中的图标
    public void setItemSelected(int position) {
        // Only children that contain a choose_card_normal_right view are touched. The child at
        // position is selected and all others are cleared. A position at or beyond the child count
        // changes nothing, and a negative position clears every row.
        int len = getChildCount();
        if (position < len) {
            for (int i = 0; i < len; i++) {
                if(position==i && getChildAt(i).findViewById(R.id.choose_card_normal_right)!=null){
                    getChildAt(i).findViewById(R.id.choose_card_normal_right).setSelected(true);
                }else{
                    if(getChildAt(i).findViewById(R.id.choose_card_normal_right)!=null){
                        getChildAt(i).findViewById(R.id.choose_card_normal_right).setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Can be replaced at any time, because handlers read this field when the click happens.
     */
    public void setChooseCardItemListener(ChooseCardListener listener) {
        this.listener = listener;
    }
}
