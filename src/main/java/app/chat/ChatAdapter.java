/*
 * Feeds a fixed array of chat phrases to a list, one inflated row per phrase, and passes a tapped
 * row's position to the ChatItemListener set on the adapter.
 */
package app.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdato.mahjong.R;

public final class ChatAdapter extends BaseAdapter {
    public String[] messages;
    private LayoutInflater inflater;
    ChatItemListener listener;

    public ChatAdapter(Context context, String[] messages) { 
        this.messages = messages;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Drops the inflater, phrases and listener; getCount, getView and row clicks all read these,
     * so call this only once the list no longer uses the adapter.
     */
    public final void release() { 
        if (inflater != null) {
            inflater = null;
        }
        if (messages != null) {
            messages = null;
        }
        if (listener != null) {
            listener = null;
        } 
    }
    
    public final void setListener(ChatItemListener listener){
    	this.listener = listener;
    }

    @Override
    public final int getCount() { 
        return messages.length;
    }

    /**
     * Rows are known only by position: this returns no item, and getItemId returns 0 for every
     * row.
     */
    @Override
    public final Object getItem(int position) { 
        return null;
    }

    @Override
    public final long getItemId(int position) { 
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) { 
        View itemView = inflater.inflate(R.layout.chat_item, null);
        TextView txt = (TextView) itemView.findViewById(R.id.txtChat); 
        txt.setText(messages[position]);

        // Each row gets its own handler holding its position; that handler reads the adapter's
        // listener when the row is tapped, not when the row is built.
        itemView.setOnClickListener(new ChatItemClickListener(this,position));
        return itemView;
    }
}
