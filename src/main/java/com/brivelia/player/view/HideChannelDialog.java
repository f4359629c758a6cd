/*
 * Shows the channel list in a vertical RecyclerView, and tapping a row toggles whether that
 * channel is hidden. On construction, hidden channels read from ChannelDao are matched by id
 * against the given list, and those entries are flagged hidden in place, so the caller's objects
 * change too. Each row shows its hidden state by being selected and struck through. A tap flips
 * the flag, shows a toast, saves the change through ChannelDao.saveChannel and restyles the row.
 * Hiding the dialog, including by cancel, runs an optional listener.
 */
package com.brivelia.player.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.brivelia.autofitviews.TextView;
import com.brivelia.dev.common.util.ScreenParameter;
import com.brivelia.live.db.ChannelDao;
import com.brivelia.live.db.ChannelEntry;
import com.xw.app.main.R;

import java.util.ArrayList;
import java.util.HashSet;

public class HideChannelDialog extends Dialog {

    private final ChannelAdapter adapter;
    private final ChannelDao channelDao;

    private Toast toast;
    private TextView tipView;
    private ArrayList<ChannelEntry> channels;
    private Runnable hideListener;

    /**
     * The runnable runs after every hide(), and cancel() also calls hide(), so dismissing by back
     * or an outside touch triggers it too.
     */
    public void setOnHideListener(Runnable r) {
        hideListener = r;
    }

    public HideChannelDialog(@NonNull Context context, ArrayList<ChannelEntry> datas) {
        super(context, R.style.wifi_build_dialog);
        // Android requires window features to be requested before setContentView adds content, so
        // this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hide_channel);
        RecyclerView recyclerView = findViewById(R.id.hide_c_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        channelDao = new ChannelDao(context);
        adapter = new ChannelAdapter();
        recyclerView.setAdapter(adapter);
        // The dialog keeps the same list reference the adapter gets, and the row click listener
        // indexes into this field.
        channels = datas;

        // For each hidden record, every entry in the list with an equal id is flagged, so
        // duplicate ids in either list are all marked.
        ArrayList<ChannelEntry> hideList = channelDao.queryHiddenChannels();
        if (null != hideList && !hideList.isEmpty()) {
            for (ChannelEntry hideData : hideList) {
                for (int i = 0; i < datas.size(); i++) {
                    ChannelEntry entry = datas.get(i);
                    if (hideData.id == entry.id) {
                        entry.hidden = true;
                        adapter.selectChannel(i);
                    }
                }
            }
        }
        // Row appearance is drawn from each entry's hidden flag in bindChannel; setChannels also
        // empties selectedPositions.
        adapter.setChannels(datas);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void hide() {
        // The dialog is hidden first and the listener runs afterwards.
        super.hide();
        if (null != hideListener) {
            hideListener.run();
        }
    }

    // Back and a touch outside cancel the dialog; they hide it too, so the hide listener runs.
    @Override
    public void cancel() {
        super.cancel();
        hide();
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        // The window size is set after super.show() and uses the design values 522 by 526, both
        // scaled with getFitWidth.
        window.setLayout(ScreenParameter.getFitWidth(getContext(), 522), ScreenParameter.getFitWidth(getContext(), 526));
    }

    //指定分类选集，隐藏和恢复的toast
    private void showToast(boolean isHide) {
        // Each call builds a new Toast with a custom TextView and overwrites the toast and tipView
        // fields.
        toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        tipView = new TextView(getContext());
        tipView.setTextSize(24);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundResource(R.drawable.bg_update_dialog);
        tipView.setPadding(24, 12, 24, 12);
        // A true isHide selects the first message.
        tipView.setText(isHide ? "已隐藏该频道分类" : "已恢复该频道分类");
        toast.setView(tipView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Binds rows from a list reference and tracks a set of row positions through selectChannel and
     * deselectChannel.
     */
    class ChannelAdapter extends RecyclerView.Adapter {

        ArrayList<ChannelEntry> channels;
        HashSet<Integer> selectedPositions = new HashSet<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindChannel((ChannelViewHolder) viewHolder, i);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return createChannelViewHolder(viewGroup, i);
        }

        public void selectChannel(int position) {
            selectedPositions.add(position);
        }

        public void deselectChannel(int position) {
            // HashSet.remove takes an Object, so the int is boxed to Integer and removes the
            // matching stored position.
            selectedPositions.remove(position);
        }


        public void setChannels(ArrayList<ChannelEntry> channels) {
            this.channels = channels;
            selectedPositions.clear();
        }

        @NonNull
        public ChannelViewHolder createChannelViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View v = layoutInflater.inflate(R.layout.item_d_hide_channel_cm, parent, false);
            return new ChannelViewHolder(v);
        }

        /**
         * Recycled holders keep their previous paint flags, so the strike-through is both set and
         * cleared here. For example, a holder that showed a hidden channel and is rebound to a
         * visible one loses the flag through the AND-NOT on the next line.
         */
        public void bindChannel(ChannelViewHolder viewHolder, final int pos) {
            boolean isSelected = channels.get(pos).hidden;
            viewHolder.title.setText(channels.get(pos).name);
            viewHolder.title.setSelected(isSelected);
            int paintFlags = viewHolder.title.getPaintFlags();
            paintFlags = isSelected ? paintFlags | Paint.STRIKE_THRU_TEXT_FLAG : paintFlags & (~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.title.getPaint().setFlags(paintFlags);
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setChannels has supplied a list.
            return null != channels ? channels.size() : 0;
        }
    }

    /**
     * As an inner class of the dialog, the holder reads the dialog's channels list, toast helper,
     * DAO and adapter directly.
     */
    class ChannelViewHolder extends RecyclerView.ViewHolder {
        android.widget.TextView title;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hc_cm_txt);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's current adapter index is used to find the entry that the tap acts
                    // on.
                    int hidePos = getAdapterPosition();
                    ChannelEntry entry = channels.get(hidePos);
                    // The selected state set in bindChannel mirrors entry.hidden, so it gives the
                    // state before the tap. For example, a visible row has isHide false, which
                    // makes entry.hidden true, shows the hidden message, adds the strike-through
                    // and saves hidden=true.
                    boolean isHide = title.isSelected();
                    int paintFlags = title.getPaintFlags();
                    entry.hidden = !isHide;//设置当前状态的反向
                    showToast(entry.hidden);
                    paintFlags = entry.hidden ? paintFlags | Paint.STRIKE_THRU_TEXT_FLAG : paintFlags & (~Paint.STRIKE_THRU_TEXT_FLAG);
                    // The new state is saved with the current time in milliseconds before the row
                    // is restyled.
                    channelDao.saveChannel(entry.id, entry.name, entry.hidden, System.currentTimeMillis());
                    title.getPaint().setFlags(paintFlags);
                    title.setSelected(!isHide);
                    // Moves the position in or out of the adapter's set to match the new state.
                    if (isHide) {
                        adapter.deselectChannel(getAdapterPosition());
                    } else {
                        adapter.selectChannel(getAdapterPosition());
                    }
                }
            });
        }
    }
}
