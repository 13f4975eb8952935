// Stand-in for the IM SDK (io.rong): the chat screen's fragment (message list and input area).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.MessageListAdapter;
import io.rong.imkit.RongExtension;
import io.rong.imlib.model.Conversation;

/**
 * Shows the conversation named by the hosting activity's data URI
 * (rong://<package>/conversation/<type>?targetId=<id>&title=<title>): its messages, each drawn by
 * the provider registered for its content type, above a RongExtension (id rc_extension). The list
 * follows the store: sent, inserted and received messages show up as they are stored, and while
 * the fragment is resumed the conversation has no unread messages.
 */
public class ConversationFragment extends Fragment {
    private MessageListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri data = getActivity().getIntent().getData();
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase());
        String targetId = data.getQueryParameter("targetId");

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        list.setDivider(null);
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new MessageListAdapter(this, type, targetId);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(new RongExtension(this, type), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    public MessageListAdapter getMessageAdapter() {
        return adapter;
    }
}
