/*
 * Lists cash register sessions with their number prefixed by "#", start time and end time, and
 * passes a tapped session to an optional listener. A session without an end date shows an empty
 * end field.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.business.PosSession;
import com.galrolin.caisse.listener.admin.OnAdminItemSelectedListener;
import com.galrolin.caisse.utils.ui.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ListViewPosSessionAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private List<PosSession> sessions = new ArrayList<PosSession>();
    private Context context;
    /**
     * May be null; taps are then ignored.
     */
    private OnAdminItemSelectedListener<PosSession> listener;

    public ListViewPosSessionAdapter(List<PosSession> sessions,
            Context context, OnAdminItemSelectedListener<PosSession> listener) {
        this.sessions = sessions;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.pos_session_list_item,
                    null);
        }

        // Declared final so the click listener below can capture the session of this bind.
        final PosSession session = sessions.get(position);

        ((TextView) convertView.findViewById(R.id.tvnumber)).setText("#"
                + String.valueOf(session.getNumber()));

        ((TextView) convertView.findViewById(R.id.tvstart))
                .setText(DateUtil.dateTimeFormat.format(session.getStart()));

        TextView tvend = convertView.findViewById(R.id.tveend);
        // A session with no end date gets an explicit empty text, because a recycled row may still
        // show the previous session's end.
        if (session.getEnd() != null){
            tvend.setText(DateUtil.dateTimeFormat.format(session.getEnd()));
        } else {
            tvend.setText("");
        }
        // The listener is replaced on every bind, so a recycled row reports the session now at its
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.onItemSelected(session);
                }
            }

        });

        return convertView;
    }

}
