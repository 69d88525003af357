/*
 * Shows a list of players, each row with a head image, nickname and signature, and opens that
 * player's info screen when a row is tapped. setList copies the given players into the adapter's
 * own list and notifies the list view. getView inflates a row once, keeps its ViewHolder in the
 * view's tag and rebinds that holder on each call. The click listener is attached once per row but
 * reads the holder's current player, so a recycled row opens whichever player it last showed.
 */
package com.taldetra.ar.fancytrip.view.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetra.ar.fancytrip.R;
import com.taldetra.ar.fancytrip.app.Constants;
import com.taldetra.ar.fancytrip.framework.InjectView;
import com.taldetra.ar.fancytrip.framework.Injector;
import com.taldetra.ar.fancytrip.framework.UtilTools;
import com.taldetra.ar.fancytrip.model.bean.PlayerInfo;
import com.taldetra.ar.fancytrip.view.activity.FriendActivity;
import com.taldetra.ar.fancytrip.view.activity.OtherPlayerCenterInfoActivity;
import com.taldetra.ar.fancytrip.view.base.ViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends ViewAdapter{

	private List<PlayerInfo> players = new ArrayList<PlayerInfo>();
	/**
	 * The activity is used to inflate rows, load images and start screens. A tap casts it to
	 * FriendActivity, so with any other activity type a tap throws ClassCastException.
	 */
	public FriendAdapter(AppCompatActivity context) {
		currentActivity = context;
	}
	
	/**
	 * Copies the caller's list instead of keeping it, so later changes to that list do not reach
	 * the adapter; null leaves the adapter empty.
	 */
	public void setList(List<PlayerInfo> _players) {
		players.clear();
		if (_players != null) {
			players.addAll(_players);
		}
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public PlayerInfo getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		PlayerInfo player = players.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(currentActivity,  R.layout.item_player_follow_layout, null);
			holder = new ViewHolder();
			holder.OnInit(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.SetData(player);
		
		return convertView;
	}

	private class ViewHolder {
		@InjectView(R.id.follow_img_head_ic)
		ImageView icon;
		@InjectView(R.id.follow_txt_nickname)
		TextView follow_txt_nickname;
		@InjectView(R.id.follow_txt_signture)
		TextView follow_txt_signture;
		
		public void OnInit(View view) {
			Injector.get().injectCtlHelper(this, view);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					// The id goes into the bundle as text, built by string concatenation.
					bundle.putString(Constants.BundleKey.KEY_PLAYER_ID,player.id+"");
					((FriendActivity)currentActivity).GotoActivity(OtherPlayerCenterInfoActivity.class, bundle);
				}
			});
		}

		private PlayerInfo player;

		public void SetData(PlayerInfo o) {
			player = o;
			
			// With a null player the row's views keep their previous content.
			if(o != null){
				UtilTools.SetImage(currentActivity,(o.headUrl),(icon),R.drawable.default_head_icon);
				follow_txt_nickname.setText(o.nickName);

				// An absent or empty signature shows the placeholder text from Constants instead.
				if (o.signature == null || o.signature.isEmpty()) {
					follow_txt_signture.setText(Constants.ViewTextConfig.NO_SIGNITURE);
				}else {
					follow_txt_signture.setText(o.signature);
				}
			}
		}
	}





}
