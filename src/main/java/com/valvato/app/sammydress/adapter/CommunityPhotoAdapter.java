/*
 * Shows post photos in a RecyclerView, one ImageView per photo, loading each photo's big image URL
 * with Picasso and a drawable placeholder while it loads. Photos only accumulate through
 * addPhotos; no method removes them.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.PostsPhoto;
import com.valvato.library.util.log.Logger;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommunityPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private String tag = CommunityPhotoAdapter.class.getSimpleName();
    private ArrayList<PostsPhoto> photos;


    public CommunityPhotoAdapter(Context context) {
        this.context = context;
        photos = new ArrayList<>();
    }

    /**
     * Appends to the list already held, keeping duplicates, and does not notify; the caller must
     * notify the RecyclerView for new rows to appear.
     */
    public void addPhotos(ArrayList<PostsPhoto> photos) {
        this.photos.addAll(photos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.community_photo_item, parent, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        return photoViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
        // Position maps straight to the photo list, since getItemCount returns its size.
        PostsPhoto photo = photos.get(position);
        String photoUrl = photo.getBigImg();
        Picasso.with(context).load(photoUrl).placeholder(R.drawable.ic_sammydress_big).into(photoViewHolder.getPhotoView());
        Logger.debug(tag, photo.toString());
    }

    @Override
    public int getItemCount() {
        Logger.debug(tag, "getItemCount");
        return photos.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.community_photo_item_iv);
        }

        public ImageView getPhotoView() {
            return photoView;
        }
    }
}
