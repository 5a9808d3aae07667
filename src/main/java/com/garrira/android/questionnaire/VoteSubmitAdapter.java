/*
 * Pages through a questionnaire with one question per page. Each supplied page view is bound to
 * its question, an answer list, a counter and a back link, and on the last page a submit button.
 * Picks are kept in two arrays sized to the page count: the answer values to submit, and the row
 * indexes used to restore a page when it is rebuilt. Picking an answer asks the listener to move
 * on, the back link asks for the page before, and submit hands the value array to the listener.
 */
package com.garrira.android.questionnaire;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.v2.app.api.entity.other.QuestionItem;

import java.util.ArrayList;
import java.util.List;

public class VoteSubmitAdapter extends PagerAdapter {
    List<View> pages;
    Context context;
    OnVoteSelectListener listener;
    ArrayList<QuestionItem> questions;
    VoteAnswerAdapter answerAdapter;
    View currentView;
    private String[] selectedAnswers;
    private int [] selectedIndexes;
    PageViewHolder holder = null;
    
    public VoteSubmitAdapter(Context context, List<View> pages, ArrayList<QuestionItem> questions, OnVoteSelectListener listener){
    	this.context = context;
        this.pages = pages;
        this.questions = questions;
        this.listener = listener;        
        // With null pages both arrays stay null and getCount returns 0, so no page is built.
        if(pages != null) {
	        selectedAnswers = new String[pages.size()];
	        selectedIndexes = new int[pages.size()];
	        resetSelectedIndexes();
        }
    }

    /**
     * Marks every page as unanswered; -1 makes the answer adapter show no row as selected.
     */
    private void resetSelectedIndexes() {
	    if(selectedIndexes != null) {
	        for(int i = 0; i < selectedIndexes.length ; i++) {
	        	selectedIndexes[i] = -1;
	        }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instance that instantiateItem added, since the page views are
        // passed in and reused across rebuilds.
        container.removeView(pages.get(position));
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
    	holder = new PageViewHolder();
        currentView = pages.get(position);
        holder.questionView = (TextView) currentView.findViewById(R.id.vote_submit_question);
        holder.listView = (ListView) currentView.findViewById(R.id.vote_submit_listview);
        holder.previousView = (TextView) currentView.findViewById(R.id.vote_submit_linear_previous);
        holder.submitButton = (Button) currentView.findViewById(R.id.vote_submit);
        holder.indexView = (TextView) currentView.findViewById(R.id.vote_submit_linear_index);
        // A fresh answer adapter is made on each build and then restored from selectedIndexes, so
        // a page rebuilt after being destroyed shows its earlier pick.
        answerAdapter = new VoteAnswerAdapter(context, questions.get(position).answersList);
        holder.questionView.setText(questions.get(position).questContent);
        holder.listView.setAdapter(answerAdapter);
        holder.listView.setOnItemClickListener(new AnswerItemClickListener(answerAdapter, position));
        answerAdapter.setSelectedPosition(selectedIndexes[position]);
        // Hidden on every page and shown again below only when this is the last page.
        holder.submitButton.setVisibility(View.GONE);
        holder.submitButton.setClickable(false);
        holder.submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.submitAnswers(selectedAnswers);
				}
			}
		});
        // A 1-based counter, e.g. the third of five pages reads 3/5.
        holder.indexView.setText((position + 1) + "/" + pages.size());
        if (position == 0) {
            holder.previousView.setVisibility(View.GONE);
        } else {
            holder.previousView.setVisibility(View.VISIBLE);
            // The back link targets the page before this one; the first page has no back link.
            holder.previousView.setOnClickListener(new PreviousClickListener(position - 1));
        }
        if (position == pages.size()-1) {
            holder.submitButton.setVisibility(View.VISIBLE);
        }
        container.addView(pages.get(position));
        // Returning the page view itself as the key lets isViewFromObject match it by identity.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    static class PageViewHolder{
    	TextView questionView;
    	ListView listView;
    	TextView previousView;
    	Button submitButton;
    	TextView indexView;
    }
    public interface OnVoteSelectListener{
        void goToPage(int position);
        void submitAnswers(String[] answers);
    }
    class PreviousClickListener implements View.OnClickListener {
        private int position;
        public PreviousClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.goToPage(position);
            }
        }
    }
   
    class AnswerItemClickListener implements AdapterView.OnItemClickListener{
    	private VoteAnswerAdapter adapter;
    	private int position;
    	
    	public AnswerItemClickListener(VoteAnswerAdapter adapter, int position) {
    		this.adapter = adapter;
    		this.position = position;
		}
    	
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
    			long id) {
    		adapter.setSelectedPosition(itemPosition);
    		// Stored at the question's page index, not the row index, so the submitted array holds
    		// one value per question in page order, and unanswered questions stay null.
    		selectedAnswers[position] = adapter.getAnswerValue(itemPosition);
    		selectedIndexes[position] = itemPosition;
    		// On any page but the last, answering moves forward; on the last, the submit button is
    		// enabled instead.
    		if(position != pages.size() - 1) {
    			listener.goToPage(position + 1);
    		}else{
    			currentView = pages.get(position);
    			currentView.findViewById(R.id.vote_submit).setEnabled(true);
    			currentView.findViewById(R.id.vote_submit).setClickable(true);
    		}
    	}
    }
}
