/*
 * Shows one question's answers as list rows, each with a text label and an image marking whether
 * it is the chosen row. The selected index is held here, and setting it redraws every row. Rows
 * reuse views through a holder kept as the view tag, and each bind attaches a touch listener that
 * tints the row while a finger is down.
 */
package com.garrira.android.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.entity.other.QuestionItem;

import java.util.ArrayList;

public class VoteAnswerAdapter extends BaseAdapter {
    Context context;
    ArrayList<QuestionItem.Answer> answers;
    /**
     * -1 means no answer is chosen, so every row shows the unselected image; any index outside the
     * list has the same effect.
     */
    int selectedPosition = -1;
    ItemViewHolder holder = null;
    public VoteAnswerAdapter(Context context,ArrayList<QuestionItem.Answer> answers){
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }
    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns null instead of throwing when the list is null or position is not below its size,
     * e.g. position 3 in a three-answer list.
     */
    public String getAnswerValue(int position) {
        return answers != null && answers.size() > position ? answers.get(position).answerValue : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
        	holder = new ItemViewHolder();
            convertView= LayoutInflater.from(context)
                    .inflate(
                    R.layout.vote_submit_listview_item, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.vote_submit_select_image);
            holder.textView = (TextView) convertView.findViewById(R.id.vote_submit_select_text);
            convertView.setTag(holder);
        }else{
        	holder = (ItemViewHolder) convertView.getTag();
        }
        // A new listener is set on each bind because a recycled view may now show a different
        // answer, and the listener must capture this row's holder.
        convertView.setOnTouchListener(new TouchHighlightListener(holder, position, convertView));
        // Reset to white because a recycled view may still carry the pressed tint from its earlier
        // row.
        convertView.setBackgroundColor(convertView.getResources().getColor(R.color.white));
        if(position == selectedPosition) {
            holder.imageView.setImageResource(R.drawable.selected);
        } else {
            holder.imageView.setImageResource(R.drawable.un_selected);
        }
        holder.textView.setText(answers.get(position).answerName);
        return convertView;
    }
    
    static class ItemViewHolder{
    	ImageView imageView;
    	TextView textView ;
    }

	private static class TouchHighlightListener implements View.OnTouchListener {
		int position;
		ItemViewHolder holder;
		View view;
	
		public TouchHighlightListener(ItemViewHolder holder, int position, View view) {
			this.position = position;
			this.holder = holder;
			this.view = view;
		}
	
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN shows the pressed look; every other action, including move, up and
			// cancel, restores the unselected image and white background.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				holder.imageView.setImageResource(R.drawable.selected); 
				view.setBackgroundColor(view.getResources().getColor(R.color.color_edf2f6));
			} else{
				holder.imageView.setImageResource(R.drawable.un_selected); 
				view.setBackgroundColor(view.getResources().getColor(R.color.white));
			}
			// Returning false leaves the event unconsumed, so the list still sees the tap and
			// fires its item click.
			return false;
		}
	}

}
