/*
 * Lists CommentModel rows. Each row shows the author's name, photo, date and text, followed by
 * that comment's replies, each inflated into the row's reply container. A comment's delete action
 * calls onCommentClick. Its edit and reply actions call onReplyClick with a null subComment. A
 * reply's edit and delete actions call onReplyClick with that reply's JSON object and reply view.
 * The view passed along is the only thing telling the actions apart. clearItems and addItems
 * change the list without notifying, so the caller must redraw.
 */
package com.taltalix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.R;
import com.taltalix.model.CommentModel;
import com.taltalix.utils.AppUtils;

import java.util.ArrayList;

/** The rows of a comment list: each comment with its replies under it. */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    public interface CommentActionListener {
        /** A tap on the comment's delete action. */
        void onCommentClick(View view, CommentModel comment, int position);

        /**
         * A tap on the edit or reply action of a comment (subComment null) or on the edit or
         * delete action of one of its replies (subComment is that reply).
         */
        void onReplyClick(View view, CommentModel comment, int position, View viewHw, String image, String title,
                          JsonObject subComment);
    }

    private final Context context;
    private final CommentActionListener listener;
    private final ArrayList<CommentModel> items = new ArrayList<>();

    public CommentAdapter(Context context, CommentActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void clearItems() {
        // No notify here; the caller must notify after changing the list.
        items.clear();
    }

    public void addItems(ArrayList<CommentModel> comments) {
        items.addAll(comments);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommentModel comment = items.get(position);
        // A comment with no user shows an empty name and falls back to the placeholder photo.
        final String name = comment.getUser() == null ? "" : comment.getUser().getName();
        final String photo = comment.getUser() == null ? "" : comment.getUser().getPhotoUrl(context);
        holder.txtName.setText(name);
        holder.txtDate.setText(comment.getDate());
        holder.txtComment.setText(comment.getComment());
        showPhoto(photo, holder.imgUser);

        holder.textDeleteComment.setOnClickListener(v -> listener.onCommentClick(v, comment, holder.getAdapterPosition()));
        // Edit and reply share this lambda; it passes the whole row view plus the author's photo
        // and name, and a null subComment.
        View.OnClickListener commentAction = v -> listener.onReplyClick(v, comment, holder.getAdapterPosition(),
                holder.itemView, photo, name, null);
        holder.textUpdateComment.setOnClickListener(commentAction);
        holder.textReplyComment.setOnClickListener(commentAction);

        // Holders are reused, so the replies from the last bind are removed first or they would
        // pile up under the new comment.
        holder.llReplies.removeAllViews();
        // A null reply text is passed on as "".
        JsonArray replies = AppUtils.toJsonArray(comment.getReply() == null ? "" : comment.getReply());
        for (JsonElement element : replies) {
            final JsonObject reply = element.getAsJsonObject();
            final View replyView = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, holder.llReplies, false);
            // When SubUserDetails is missing or not an object, an empty object stands in, so the
            // name reads "" and the photo path is "".
            JsonObject user = reply.has("SubUserDetails") && reply.get("SubUserDetails").isJsonObject()
                    ? reply.getAsJsonObject("SubUserDetails") : new JsonObject();
            final String replyName = text(user, "Name");
            final String replyPhoto = CommentModel.getPhotoUrl(context, text(user, "PhotoPath"));
            ((TextView) replyView.findViewById(R.id.txtReplyName)).setText(replyName);
            ((TextView) replyView.findViewById(R.id.txtReplyComment)).setText(text(reply, "SubCommentText"));
            showPhoto(replyPhoto, replyView.findViewById(R.id.imgReplyUser));
            // Passes the reply's own view and the reply object, so the receiver can tell a reply
            // action from one on the comment.
            View.OnClickListener replyAction = v -> listener.onReplyClick(v, comment, holder.getAdapterPosition(),
                    replyView, replyPhoto, replyName, reply);
            replyView.findViewById(R.id.textEditCommentRep).setOnClickListener(replyAction);
            replyView.findViewById(R.id.textDeleteCommentRep).setOnClickListener(replyAction);
            holder.llReplies.addView(replyView);
        }
    }

    private void showPhoto(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // Set explicitly for an empty URL, so a reused ImageView does not keep the previous
            // author's picture.
            imageView.setImageResource(R.drawable.person_image_empty);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    private static String text(JsonObject object, String key) {
        // A missing key or JSON null yields ""; any other primitive comes back as its text.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgUser;
        final TextView txtName;
        final TextView txtDate;
        final TextView txtComment;
        final View textDeleteComment;
        final View textUpdateComment;
        final View textReplyComment;
        final LinearLayout llReplies;

        ViewHolder(View view) {
            super(view);
            imgUser = view.findViewById(R.id.imgUser);
            txtName = view.findViewById(R.id.txtName);
            txtDate = view.findViewById(R.id.txtDate);
            txtComment = view.findViewById(R.id.txtComment);
            textDeleteComment = view.findViewById(R.id.textDeleteComment);
            textUpdateComment = view.findViewById(R.id.textUpdateComment);
            textReplyComment = view.findViewById(R.id.textReplyComment);
            llReplies = view.findViewById(R.id.llReplies);
        }
    }
}
