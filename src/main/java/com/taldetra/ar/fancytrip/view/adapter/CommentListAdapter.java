/*
 * Lists comments: setComments replaces the rows, setCommentsMore appends a further page and
 * addComment puts one comment at the top, each refreshing the view. getView inflates
 * item_comments_layout once per row view and caches its four widgets in a ViewHolder tag. It then
 * binds the nickname, a relative time from ctime, URL-decoded text and an avatar loaded with
 * Glide.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.AppSetting;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.Comment;
import com.taldetra.ar.fancytrip.view.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseAdapter directly and keeps its own Context, used both for inflation and for
 * Glide.with.
 */
public class CommentListAdapter extends BaseAdapter {
    public CommentListAdapter(Context context) {
        this.context = context;
    }

    private List<Comment> comments = new ArrayList<>();
    private Context context;

    public void setComments(List<Comment> comments) {
        this.comments.clear();
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void setCommentsMore(List<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void addComment(Comment comment) {
        // Index 0 puts the new comment above all loaded ones.
        comments.add(0, comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // comments is only cleared, added to and appended to, never reassigned, so size() needs no
        // null check.
        return comments.size();
    }

    @Override
    public Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift by one when addComment inserts at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = comments.get(position);
        ViewHolder viewHolder = null;
        // The four widgets are looked up once per inflated view and kept in the tag; reused views
        // skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comments_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.comment_user_img = (CircleImageView) convertView.findViewById(R.id.comment_user_img);
            viewHolder.comment_user_name = (TextView) convertView.findViewById(R.id.comment_user_name);
            viewHolder.comment_time = (TextView) convertView.findViewById(R.id.comment_time);
            viewHolder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (comment != null) {
            if (comment.nickName != null) {
                viewHolder.comment_user_name.setText(comment.nickName + "");
            }
            // Same derivation as the post list: the last five characters of ctime's string are
            // dropped and the rest passed to UtilTools.TimeStr2Str with the current second; any
            // exception leaves "刚刚".
            String time = (comment.ctime + "").substring(0, (comment.ctime + "").length() - 5);
            String time_str = "刚刚";
            try {
                time_str = UtilTools.TimeStr2Str((int) (System.currentTimeMillis() / 1000), time);
            } catch (Exception ex) {
            }
            viewHolder.comment_time.setText(time_str);
            try {
                // Comment text arrives URL-encoded, e.g. "nice+trip%21" becomes "nice trip!"; on
                // UnsupportedEncodingException the text view keeps its previous content.
                String content = URLDecoder.decode(comment.content.trim(), "UTF-8");
                viewHolder.comment_content.setText(content + "");
            } catch (UnsupportedEncodingException e) {
                Log.e("转码", "Update: " + e.getMessage());
            }
            // A headUrl starting with "http" is used as is, otherwise AppSetting.Qiniu_Domain is
            // prefixed; a null or empty headUrl falls back to default_head_icon, and Glide's
            // destroyed-activity exception is only logged.
            if (comment != null && comment.headUrl != null) {
                if (comment.headUrl.length() > 0) {
                    String logoUrl = "";
                    if (comment.headUrl.startsWith("http")) {
                        logoUrl = comment.headUrl;
                    } else {
                        logoUrl = AppSetting.Qiniu_Domain + comment.headUrl;
                    }
                    try {
                        if (!logoUrl.isEmpty()) {
                            Glide.with(context).load(logoUrl).placeholder(R.drawable.glide_loading_pic).error(R.drawable.glide_failed_pic).into(viewHolder.comment_user_img);
                        } else {
                            viewHolder.comment_user_img.setImageResource(R.drawable.default_head_icon);
                        }
                    } catch (Exception e) {
                        Log.e("Glide", "You cannot start a load for a destroyed activity");
                    }
                } else {
                    viewHolder.comment_user_img.setImageResource(R.drawable.default_head_icon);
                }
            } else {
                viewHolder.comment_user_img.setImageResource(R.drawable.default_head_icon);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        CircleImageView comment_user_img;
        TextView comment_user_name;
        TextView comment_time;
        TextView comment_content;
    }
}
