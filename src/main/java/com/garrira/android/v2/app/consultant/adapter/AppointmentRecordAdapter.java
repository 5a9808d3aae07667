/*
 * Backs a ListView of consultant appointment reservations. getView recycles rows through a
 * ViewHolder and fills in agent name, time and head image. It maps the status string to a status
 * background and text color and greys out canceled rows. It wires the cancel and change buttons to
 * the AppointmentPresenter set through setAppointmentListener. Cancel asks for confirmation in an
 * AlertHelper dialog before calling cancelAppointment, while change calls showMessage directly.
 * The list can be swapped or appended to, and lastItemPadded controls the last row's bottom
 * margin.
 */
package com.garrira.android.v2.app.consultant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.google.image.ImageDisplayer;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.ConsultantAppointmentRecordListModel;
import com.garrira.android.v2.app.consultant.presenter.AppointmentPresenter;
import com.garrira.android.v2.app.finance.ui.widget.CircleTextView;
import com.garrira.android.v2.app.myaccount.ui.widget.StatusHeaderView;

import java.util.List;

public class AppointmentRecordAdapter extends BaseAdapter  {

    private Activity activity;
    /**
     * Held by reference and not copied here; addReservations appends into this same list, so it
     * must be modifiable.
     */
    List<ConsultantAppointmentRecordListModel.ReservationsBean> reservations;
    /**
     * May be null until setAppointmentListener is called; the cancel path checks for null.
     */
    AppointmentPresenter appointmentListener;
    /**
     * When true, the last row's bottom divider gets a 20dp bottom margin instead of 1px.
     */
    private boolean lastItemPadded = false;

    public AppointmentRecordAdapter(Activity act, List<ConsultantAppointmentRecordListModel.ReservationsBean> reservations) {
        this.activity = act;
        this.reservations = reservations;
    }

    @Override
    public int getCount() {
        return reservations.size();
    }

    @Override
    public Object getItem(int position) {
        return reservations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in its tag is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.consultant_appointment_record_list_item, null);
            viewHolder.headImage = (StatusHeaderView) convertView.findViewById(R.id.head_img);
            viewHolder.agentName = (TextView) convertView.findViewById(R.id.agent_name);
            viewHolder.availableTimeText = (TextView) convertView.findViewById(R.id.txt_available_time);
            viewHolder.changeButton = (TextView) convertView.findViewById(R.id.txt_change);
            viewHolder.cancelButton = (TextView) convertView.findViewById(R.id.txt_cancel);
            viewHolder.buttonContainer = (LinearLayout) convertView.findViewById(R.id.btn_container);
            viewHolder.statusText = (CircleTextView) convertView.findViewById(R.id.circle_text);
            viewHolder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            viewHolder.midDivider = convertView.findViewById(R.id.mid_divider);
            convertView.setTag(viewHolder);
        }else{
            viewHolder  = (ViewHolder)convertView.getTag();
        }

        final ConsultantAppointmentRecordListModel.ReservationsBean reservation = reservations.get(position);
        String status = reservation.getStatus();
        viewHolder.agentName.setText(reservation.getAgentName());
        viewHolder.availableTimeText.setText(reservation.getTimeDisplay());
        // The buttons and the middle divider are hidden on every bind and shown again only for
        // INIT, so a recycled INIT row does not carry them into other statuses.
        viewHolder.buttonContainer.setVisibility(View.GONE);
        viewHolder.midDivider.setVisibility(View.GONE);
        ImageDisplayer.with(viewHolder.headImage)
                      .holderImage(R.drawable.agent_default_icon).scaleType(ScalingUtils.ScaleType.FIT_XY)
                      .display(reservation.getHeadUrl());
        // These are the defaults for statuses that set only an image: FINISHED and CANCELED keep
        // this text color. An unknown status sets the color to 0, which is fully transparent,
        // keeps image id 0, which clears the background, and leaves the status text as it was.
        int statusImageId = 0, statusTextColor = Color.parseColor("#9DACB6");

        if ("INIT".equals(status)) {
            viewHolder.buttonContainer.setVisibility(View.VISIBLE);
            viewHolder.midDivider.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(reservation.getStatusDesc());
            statusImageId = R.drawable.img_product_prepare;
            statusTextColor = Color.parseColor("#5EB87B");
        } else if ("PROCESSING".equals(status)) {
            viewHolder.statusText.setText(reservation.getStatusDesc());
            statusImageId = R.drawable.img_product_booking;
            statusTextColor = Color.parseColor("#FC7946");
        } else if ("FINISHED".equals(status)) {
            viewHolder.statusText.setText(reservation.getStatusDesc());
            statusImageId = R.drawable.img_product_done;
        }else if ("CANCELED".equals(status)){
            viewHolder.statusText.setText(reservation.getStatusDesc());
            statusImageId = R.drawable.img_product_done;
        } else {
            statusTextColor = 0;
        }

        // Both branches set name color, time color and header alpha, so a recycled canceled row is
        // restored for other statuses.
        if ("CANCELED".equals(status)) {
            viewHolder.agentName.setTextColor(Color.parseColor("#9DACB6"));
            viewHolder.availableTimeText.setTextColor(Color.parseColor("#9DACB6"));
            viewHolder.headImage.setAlpha(0.5f);
        } else {
            viewHolder.agentName.setTextColor(Color.parseColor("#13334D"));
            viewHolder.availableTimeText.setTextColor(Color.parseColor("#697D91"));
            viewHolder.headImage.setAlpha(1);
        }
        viewHolder.statusText.setTextColor(statusTextColor);
        viewHolder.statusText.setBackgroundResource(statusImageId);
        // Listeners are set again on every bind so the captured reservation always matches this
        // position.
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.newBuilder(activity).setMessage("您要取消该预约吗？")
                           .setButtons("暂不取消", "确定取消")
                           .setListener(new AlertHelper.AlertActionListener() {
                                            @Override
                                            public void onAlertAction(AlertBuilder builder, int which) {
                                                switch (which) {
                                                    // Only a which value of 4 leads to
                                                    // cancelAppointment; any other value does nothing
                                                    // here.
                                                    case 4:
                                                        if (appointmentListener != null) {
                                                            appointmentListener.cancelAppointment(true, reservation.getId());
                                                        }
                                                        break;
                                                }
                                            }
                                        }).show();
            }
        });
        viewHolder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appointmentListener.showMessage(reservation.getId());
            }
        });

        // The cast needs the divider to sit in a LinearLayout. For example, with padding on and 5
        // rows, position 4 gets 20dp below its divider and positions 0 to 3 get 1px.
        if(isLastItemPadded() && position == reservations.size() - 1){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.bottomDivider.getLayoutParams();
            params.setMargins(0, 0, 0, DensityUtil.dpToPxByApp(20));
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)viewHolder.bottomDivider.getLayoutParams();
            params.setMargins(0,0,0, 1);
            viewHolder.bottomDivider.requestLayout();
        }

        return convertView;

    }


    /**
     * Replaces the list reference only; nothing here calls notifyDataSetChanged, so the caller
     * must refresh the view.
     */
    public void setReservations(List<ConsultantAppointmentRecordListModel.ReservationsBean> reservations) {
        this.reservations = reservations;
    }

    /**
     * Appends into the current list, which also changes the list first passed in.
     */
    public void addReservations(List<ConsultantAppointmentRecordListModel.ReservationsBean> reservations) {
        this.reservations.addAll(reservations);
    }


    private static class ViewHolder {
        StatusHeaderView headImage;
        TextView agentName, availableTimeText,changeButton, cancelButton;
        CircleTextView statusText;
        View bottomDivider, midDivider;
        LinearLayout buttonContainer;
    }

    public void setAppointmentListener(AppointmentPresenter appointmentListener) {
        this.appointmentListener = appointmentListener;
    }

    public boolean isLastItemPadded() {
        return lastItemPadded;
    }

    public void setLastItemPadded(boolean lastItemPadded) {
        this.lastItemPadded = lastItemPadded;
    }
}
