/*
 * Shows a dialog listing supported bank names in two three-column grids, one for CA banks and one
 * for transfer banks, taken from the SupportBankDataModel given to the constructor. onCreateView
 * first turns the model into name lists padded to full rows, then hides each section whose list is
 * empty, and binds each list to a BankNameAdapter. The adapter shrinks a name's text size when the
 * name is wider than itemMaxWidth, which onCreateView derives from the screen width. Shrunken
 * sizes are cached by name length in textSizeCache. The close view dismisses the dialog.
 */
package com.garrira.android.v2.app.user.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.ui.ExpandableHeightGridView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.user.SupportBankDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportBankFragment extends ImitatedDialogFragment implements View.OnClickListener {

    public void dismissDialog() {
        closeDialog();
    }


    private LayoutInflater layoutInflater;
    private ExpandableHeightGridView normalGridView;
    private ExpandableHeightGridView recommendGridView;
    private List<String> transferBanks;
    private List<String> caBanks;
    private TextView closeView;
    private TextView titleView;
    private SupportBankDataModel bankData;
    private String title;
    /**
     * Widest a bank name may render, in pixels; it is computed in onCreateView before any adapter
     * is attached.
     */
    private int itemMaxWidth;
    private View rootView;
    private float textSize;
    /**
     * Maps a name's character count to the size fitTextSize settled on, and is shared by both
     * grids' adapters.
     */
    private HashMap<Integer, Float> textSizeCache = new HashMap<Integer, Float>();

    public SupportBankFragment() {
    }

    /**
     * Without a title the layout's own title text stays; without bankData both grids end up
     * hidden.
     */
    public SupportBankFragment(SupportBankDataModel bankData, String title) {
        this.bankData = bankData;
        this.title = title;
    }

    public SupportBankFragment(SupportBankDataModel bankData) {
        this(bankData, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the dialog so that it applies to that dialog.
        setStyle(2, R.style.SupportBankDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must run before the size checks below, which read the lists it creates.
        loadBanks();
        Resources resources = context.getResources();

        // Width of one column. For example, a 1080 px screen with 60 px main padding gives 340 px;
        // with 10 px item padding and 4 dp at density 3 (12 px), the next step leaves 340 - 20 -
        // 12 = 308 px.
        itemMaxWidth = (AppStateCache.getInstance().getScreenWidth() - resources.getDimensionPixelSize(R.dimen.support_bank_main_padding)) / 3;
        int itemPadding = resources.getDimensionPixelSize(R.dimen.support_bank_item_padding);
        itemMaxWidth = itemMaxWidth - itemPadding * 2 - DensityUtil.dip2px(context, 4.0F);
        textSize = resources.getDimension(R.dimen.text_size_standard_5);

        layoutInflater = LayoutInflater.from(context);
        rootView = layoutInflater.inflate(R.layout.fragment_support_bank, null);

        recommendGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.support_bank_gv_recommend);
        recommendGridView.setExpanded(true);

        normalGridView = (ExpandableHeightGridView) rootView.findViewById(R.id.support_bank_gv_normal);
        normalGridView.setExpanded(true);
        // An empty list stays empty after padding, so this check also catches a model without CA
        // banks.
        if (caBanks.size() == 0) {
            recommendGridView.setVisibility(View.GONE);
            rootView.findViewById(R.id.support_bank_ll1).setVisibility(View.GONE);
            rootView.findViewById(R.id.support_bank_tv2).setVisibility(View.GONE);
        }
        if (transferBanks.size() == 0) {
            normalGridView.setVisibility(View.GONE);
            rootView.findViewById(R.id.support_bank_tv3).setVisibility(View.GONE);
        }

        titleView = (TextView) rootView.findViewById(R.id.support_bank_title_tv);
        if (StringUtils.isNotEmpty((CharSequence) title)) {
            titleView.setText(title);
        }
        closeView = (TextView) rootView.findViewById(R.id.support_bank_close_tv);
        closeView.setOnClickListener(this);
        Typeface typeface = GarriraApplication.iconFont;
        closeView.setTypeface(typeface);

        recommendGridView.setAdapter(new BankNameAdapter(caBanks));
        normalGridView.setAdapter(new BankNameAdapter(transferBanks));

        adjustTitleAndClosePadding(rootView);
        return rootView;
    }

    private void adjustTitleAndClosePadding(View mainContent) {
        FragmentActivity fragmentActivity = getActivity();
        // Measures the content with unspecified width and height before the paddings are adjusted.
        mainContent.measure(0, 0);
        // Top padding is 60 dp less the status bar height; at density 3, 180 px minus a 72 px bar
        // gives 108 px. The close view uses 35 dp the same way.
        int titleTopPadding = DensityUtil.dip2px(fragmentActivity, 60f) - AppStateCache.getInstance().getStatusBarHeight();
        titleView.setPadding(titleView.getPaddingLeft(), titleTopPadding, titleView.getPaddingRight(), titleView.getPaddingBottom());
        int closePadding = DensityUtil.dip2px(fragmentActivity, 35f) - AppStateCache.getInstance().getStatusBarHeight();
        closeView.setPadding(closeView.getPaddingLeft(), closePadding, closeView.getPaddingRight(), closeView.getPaddingBottom());
    }

    /**
     * Rebuilds both lists on every call. A null model or a null entity list leaves the matching
     * list empty, and only non-null entity lists are padded.
     */
    private void loadBanks() {
        caBanks = new ArrayList<String>();
        transferBanks = new ArrayList<String>();
        if (bankData != null) {
            if (bankData.caBankdata != null) {
                for (SupportBankDataModel.CaBankdataEntity caBank : bankData.caBankdata) {
                    caBanks.add(caBank.bankName);
                }
                fillRowOfThree(caBanks);
            }
            if (bankData.transferBankdata != null) {
                for (SupportBankDataModel.TransferBankdataEntity transferBank : bankData.transferBankdata) {
                    transferBanks.add(transferBank.bankName);
                }
                fillRowOfThree(transferBanks);
            }
        }
    }

    // Pads the list with empty entries so the grid always ends with a full row of three.
    private void fillRowOfThree(List<String> banks) {
        // For 7 names, 7 % 3 = 1, so two blanks are added to reach 9; for 6 or 0 names the result
        // is 3 and nothing is added.
        int needAdd = 3 - banks.size() % 3;
        if (needAdd != 3) {
            for (int i = 0; i < needAdd; i++) {
                banks.add("");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket click handling for the tracing library; only the close
        // view acts on a click.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.support_bank_close_tv:
                dismiss();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    class BankNameAdapter extends BaseAdapter {

        private List<String> bankNames;

        public BankNameAdapter(List<String> bankNames) {
            this.bankNames = bankNames;
        }

        @Override
        public int getCount() {
            return bankNames.size();
        }

        @Override
        public Object getItem(int position) {
            return bankNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String bankName = bankNames.get(position);
            // Inflates a fresh item on every call rather than reusing convertView, so each
            // TextView starts with its own paint.
            convertView = layoutInflater.inflate(R.layout.support_bank_item, null);
            TextView bankTextView = (TextView) convertView.findViewById(R.id.support_bank_item_tv);
            // The size is in pixels, matching the values from Resources.getDimension and from the
            // shrink loop.
            bankTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, measureTextSize(bankTextView, bankName));
            bankTextView.setText(bankName);
            return convertView;
        }

        private float measureTextSize(TextView textView, String text) {
            TextPaint textPaint = textView.getPaint();
            // Sets the paint to the base size before measuring, since fitTextSize lowers this same
            // paint's size.
            textPaint.setTextSize(textSize);
            float width = textPaint.measureText(text);
            float finalSize = textSize;
            // Names that fit keep the base size and never touch the cache.
            if (width > itemMaxWidth) {
                finalSize = fitTextSize(textView, text, finalSize);
            }
            return finalSize;
        }

        // Shrinks the text size step by step until it fits; results are cached per text length.
        private float fitTextSize(TextView textView, String text, float baseTextSize) {
            // Names of equal length share one cached size, so a later, wider name of the same
            // length reuses the size measured for an earlier one.
            float finalSize = baseTextSize;
            Float cachedTextSize = textSizeCache.get(text.length());
            if (cachedTextSize == null) {
                TextPaint textPaint = textView.getPaint();
                float width = textPaint.measureText(text);
                // Caps the shrink at 30 steps of 1 px; from 42 px, for example, the size goes no
                // lower than 12 px, even if the name still overflows.
                int maxTryTimes = 30;
                // This loop uses >= while measureTextSize uses >, so a name already found too wide
                // always loses at least one pixel.
                while (width >= itemMaxWidth && maxTryTimes > 0) {
                    finalSize = finalSize - 1f;
                    maxTryTimes--;
                    textPaint.setTextSize(finalSize);
                    width = textPaint.measureText(text);
                }
                textSizeCache.put(text.length(), finalSize);
            } else {
                finalSize = cachedTextSize;
            }
            return finalSize;
        }
    }
}
