/*
 * Binds a list of EventData items to timeline cards inside a RecyclerView. onCreateViewHolder
 * inflates one card layout, and ViewHolder looks up its child views once. onBindViewHolder then
 * fills every child for the row's item, resetting images and visibility first because holders are
 * reused across positions. Clicks reach the interaction listener through two shared listener
 * fields, which read the item back from the card's tag set during binding.
 */
package com.branovex.android;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.branovex.android.data.EventData;
import com.branovex.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TimelineRecyclerViewAdapter extends RecyclerView.Adapter<TimelineRecyclerViewAdapter.ViewHolder> {

	/**
	 * Holds the caller's list itself, so getItemCount and binding reflect later changes to that
	 * list; a null list becomes an empty one so neither method has to check for null.
	 */
	private final List<EventData> eventsData;
	/**
	 * May be null; then binding attaches no click handlers and the cards ignore taps.
	 */
	private final TimelineFragment.OnListFragmentInteractionListener eventClickListner;

	TimelineRecyclerViewAdapter(List<EventData> events, TimelineFragment.OnListFragmentInteractionListener listener) {
		if(events==null) {
			eventsData = new ArrayList<>(0);
		} else {
			eventsData = events;
		}
		eventClickListner = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.timeline_one_event_fragment, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.eventData = eventsData.get(position);

		final String iconURI = holder.eventData.getEventTypeIconImageURI();
		final String addonImage = holder.eventData.getEventTypeAddonImageURI();
		final int resid;
		// Clears the local icon first so a recycled holder never keeps the previous row's
		// drawable; with a non-positive resource id below, the icon stays empty.
		holder.imageViewIcon.setImageDrawable(null);
		// A non-empty server URI wins: the network image is shown and the local one hidden.
		// Otherwise the event type's resource id is used and the visibility is swapped the other
		// way.
		if(iconURI != null && iconURI.length()>0) {
			holder.networkImageViewIcon.setImageUrl(iconURI, MyBabyApp.getApplication().getImageLoader());
			holder.imageViewIcon.setVisibility(View.GONE);
			holder.networkImageViewIcon.setVisibility(View.VISIBLE);
		} else {
			resid = holder.eventData.getEventTypeIconImageResourceId();
			if(resid>0) {
				holder.imageViewIcon.setImageResource(resid);
			} //else TODO Add default image
			holder.imageViewIcon.setVisibility(View.VISIBLE);
			holder.networkImageViewIcon.setVisibility(View.GONE);
		}

		final String descriptionText = holder.eventData.getEventDescriptionForTimelineStr();
		// Error image and drawable are reset on each bind because a recycled holder may still
		// carry the white rectangle or bitmap set for an earlier video row.
		holder.networkImageViewAddon.setErrorImageResId(0);
		holder.networkImageViewAddon.setImageDrawable(null);
		if(addonImage != null && addonImage.length()>0) {
			holder.networkImageViewAddon.setVisibility(View.VISIBLE);
			holder.networkImageViewAddon.setImageUrl(addonImage, MyBabyApp.getApplication().getImageLoader());
			// Only video rows get the white rectangle as error image, so a failed load still
			// leaves a surface under the play button shown next.
			if(holder.eventData.isShowVideoPlayButton()){
				holder.networkImageViewAddon.setErrorImageResId(R.drawable.rect_white);
			}
			holder.imageViewPlayVideo.setVisibility(holder.eventData.isShowVideoPlayButton()?View.VISIBLE : View.GONE);
		} else {
			holder.networkImageViewAddon.setVisibility(View.GONE);
			// Dropping the URL keeps a load begun for an earlier row from filling this hidden
			// view.
			holder.networkImageViewAddon.setImageUrl(null, null);
			holder.imageViewPlayVideo.setVisibility(View.GONE);
		}

		BaseActivity.setTextToTextView(holder.caption1TextView, holder.eventData.getEventCaption1ForTimelineStr());

		BaseActivity.setTextToTextView(holder.caption2TextView, holder.eventData.getEventCaption2ForTimelineStr());
		holder.caption2TextView.setTextColor(holder.eventData.getEventColorCaption());

		// Null or empty descriptions hide the view. Typeface and colour are set only when it is
		// shown, so each visible bind overwrites what a previous row left.
		if(descriptionText==null || descriptionText.length()<=0) {
			holder.descriptionTextView.setVisibility(View.GONE);
		} else {
			holder.descriptionTextView.setVisibility(View.VISIBLE);
			BaseActivity.setTextToTextView(holder.descriptionTextView, descriptionText);
			if(holder.eventData.isBoldTextDescription()){
				holder.descriptionTextView.setTypeface(null, Typeface.BOLD);
			} else {
				holder.descriptionTextView.setTypeface(null, Typeface.NORMAL);
			}
			holder.descriptionTextView.setTextColor(holder.eventData.getEventColorDescription());
		}
		if (eventClickListner!=null) {
			// The card carries its item in the tag so one listener instance can serve every row.
			holder.cardLayout.setTag(holder.eventData);
			holder.cardLayout.setOnClickListener(cardClickListber);
			holder.cardLayout.setOnLongClickListener(cardLongClickListber);
		}
	}

	@Override
	public int getItemCount() {
		return eventsData.size();
	}


	/**
	 * Caches the child views of one inflated card; cardLayout is the root view itself and is the
	 * view that receives clicks.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		final View cardLayout;
		final ImageView imageViewIcon;

		final ImageView imageViewPlayVideo;
		final NetworkImageView networkImageViewIcon;
		final NetworkImageView networkImageViewAddon;
		final TextView caption1TextView;
		final TextView caption2TextView;
		final TextView descriptionTextView;
		public EventData eventData;

		ViewHolder(View view) {
			super(view);
			cardLayout = view;
			imageViewIcon = view.findViewById(R.id.event_timeline_one_item_img);
			imageViewPlayVideo = view.findViewById(R.id.event_timeline_one_item_video_play_image);
			networkImageViewIcon = view.findViewById(R.id.event_timeline_one_item_img_server);
			networkImageViewAddon = view.findViewById(R.id.event_timeline_one_item_addon_image);
			caption1TextView = view.findViewById(R.id.event_timeline_one_item_text_line1);
			caption2TextView = view.findViewById(R.id.event_timeline_one_item_text_line2);
			descriptionTextView = view.findViewById(R.id.event_timeline_one_item_text_description);
		}
	}


	/**
	 * Attached only when eventClickListner is non-null, so the call below always has a listener to
	 * reach.
	 */
	private View.OnClickListener cardClickListber = new View.OnClickListener() {
		public void onClick(View v) {
			// Notify the active callbacks interface that an item has been selected.
			EventData item = (EventData) v.getTag();
			eventClickListner.onListFragmentClick(item);
		}
	};

	private View.OnLongClickListener cardLongClickListber = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			// Notify the active callbacks interface that an item has been long-clicked.
			EventData item = (EventData) v.getTag();
			eventClickListner.onListFragmentLongClick(item);
			// Returning true consumes the long press, so the card does not also report a normal
			// click for it.
			return true;
		}
	};
}
