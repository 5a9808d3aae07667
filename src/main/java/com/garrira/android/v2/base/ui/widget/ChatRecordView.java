/*
 * A ListView that shows a chat transcript: messages appended to an in-memory list are rendered by
 * the inner adapter as left or right rows, each with an avatar and text. Avatar images are fetched
 * on a background task and kept in two bitmap fields, which getView reads each time it binds a
 * row, falling back to the default drawable ids until a bitmap is present. New bitmaps appear once
 * rows are rebound, for example on the next addMessage or scroll.
 */
package com.garrira.android.v2.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.component.R;
import com.garrira.android.common.TaskExecutor;
import com.zalderel.quote.view.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChatRecordView extends ListView {

  private static final String TAG = ChatRecordView.class.getSimpleName();

  /**
   * One chat line: text content plus a side flag, left by default, and a creation timestamp taken
   * from the clock when the object is built.
   */
  public static class ChatMessage implements Serializable {

    private boolean left = true;

    private long createTime = new Date().getTime();

    private CharSequence content;

    private ChatMessage() {

    }

    public ChatMessage(CharSequence content, boolean left) {
      this.content = content;
      this.left = left;
    }

    public CharSequence getContent() {
      return this.content;
    }

    public boolean isLeft() {
      return this.left;
    }
  }

  private Context context;

  private LayoutInflater inflater;

  private MessageAdapter adapter;

  private List<ChatMessage> messages = new ArrayList<ChatMessage>();

  private String leftImageUrl;

  private String rightImageUrl;

  private Bitmap leftBitmap;

  private Bitmap rightBitmap;

  private int leftDefaultDrawableId;

  private int rightDefaultDrawableId;

  public ChatRecordView(Context context) {
    super(context);
    init(context);
  }


  public ChatRecordView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context c) {
    this.context = c;
    inflater = LayoutInflater.from(context);
    adapter = new MessageAdapter();
    setAdapter(adapter);
    setDivider(null);
    // A transparent selector and no divider keep rows from showing press highlights or separators.
    setSelector(new ColorDrawable(0x00000000));
  }

  /**
   * Appends, refreshes the adapter, then jumps to the last row so the newest message is visible;
   * the selection follows notifyDataSetChanged so the new index already exists in the adapter.
   */
  public void addMessage(ChatMessage message) {
    this.messages.add(message);
    adapter.notifyDataSetChanged();
    setSelection(messages.size() - 1);
  }

  public void removeMessage(ChatMessage message) {
    // Only the first equal element is removed; ChatMessage does not override equals, so this
    // matches by identity, and an absent message leaves the list unchanged but still triggers a
    // refresh.
    final Iterator<ChatMessage> iterator = messages.iterator();
    while (iterator.hasNext()) {
      if (iterator.next().equals(message)) {
        iterator.remove();
        break;
      }
    }
    adapter.notifyDataSetChanged();
  }

  private void loadImage(final String url) {
    TaskExecutor.submit(new Runnable() {
      @Override
      public void run() {
        // Runs off the UI thread; the bitmap is not pushed to visible rows and only takes effect
        // on the next bind.
        final Bitmap bitmap = BitmapDownloadUtil.getBitmap(url, false);
        if (null != bitmap) {
          // The target field is chosen by comparing with leftImageUrl when the download finishes;
          // any other URL fills rightBitmap, and if both URLs are equal each load lands in
          // leftBitmap.
          if (url.equals(leftImageUrl)) {
            leftBitmap = bitmap;
          } else {
            rightBitmap = bitmap;
          }
        }
      }
    });
  }

  public String getLeftImageUrl() {
    return leftImageUrl;
  }

  /**
   * Setting a URL starts its download at once.
   */
  public void setLeftImageUrl(String leftImageUrl) {
    this.leftImageUrl = leftImageUrl;
    loadImage(leftImageUrl);
  }

  public String getRightImageUrl() {
    return rightImageUrl;
  }

  public void setRightImageUrl(String rightImageUrl) {
    this.rightImageUrl = rightImageUrl;
    loadImage(rightImageUrl);
  }

  public void setLeftDefaultDrawableId(int leftDefaultDrawableId) {
    this.leftDefaultDrawableId = leftDefaultDrawableId;
  }

  public void setRightDefaultDrawableId(int rightDefaultDrawableId) {
    this.rightDefaultDrawableId = rightDefaultDrawableId;
  }

  /**
   * Adapter over the outer messages list; item ids are positions, so they shift when a message is
   * removed.
   */
  private class MessageAdapter extends BaseAdapter {

    @Override
    public Object getItem(int position) {
      return getMessage(position);
    }

    @Override
    public int getCount() {
      return messages.size();
    }

    public ChatMessage getMessage(int position) {
      return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getViewTypeCount() {
      // Two view types, 0 for left and 1 for right, make the list recycle a row only into a row of
      // the same side, which the convertView branch below relies on.
      return 2;
    }

    @Override
    public int getItemViewType(int position) {
      return getMessage(position).isLeft() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      final int viewType = getItemViewType(position);
      final ViewHolder holder;

      // A fresh row inflates the side-specific layout, applies the default avatar only when one
      // was set, and tags the icon with its view type.
      if (convertView == null) {
        holder = new ViewHolder();
        switch (viewType) {
          case 0:
            convertView = inflater.inflate(R.layout.view_chat_record_left, parent, false);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.view_chat_record_icon);
            if (leftDefaultDrawableId != 0) {
              holder.icon.setImageResource(leftDefaultDrawableId);
            }
            holder.icon.setTag(Integer.valueOf(0));
            holder.message = (TextView) convertView.findViewById(R.id.view_chat_record_msg);

            break;
          case 1:
            convertView = inflater.inflate(R.layout.view_chat_record_right, parent, false);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.view_chat_record_icon);
            if (rightDefaultDrawableId != 0) {
              holder.icon.setImageResource(rightDefaultDrawableId);
            }

            holder.icon.setTag(Integer.valueOf(1));
            holder.message = (TextView) convertView.findViewById(R.id.view_chat_record_msg);
            break;
        }
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      final ChatMessage message = getMessage(position);
      // The avatar is reapplied on every bind because a recycled row may still show an older
      // image; a downloaded bitmap takes precedence over the default drawable.
      if (message.isLeft()) {
        if (leftBitmap != null) {
          holder.icon.setImageBitmap(leftBitmap);
        } else {
          holder.icon.setImageResource(leftDefaultDrawableId);
        }
      } else {
        if (rightBitmap != null) {
          holder.icon.setImageBitmap(rightBitmap);
        } else {
          holder.icon.setImageResource(rightDefaultDrawableId);
        }
      }

      holder.message.setText(message.getContent());

      return convertView;
    }

    private class ViewHolder {
      private CircleImageView icon;
      private TextView message;
    }
  }
}
