/*
 * Row holder for a picture list: it looks up the img and layout views once, and setImg loads a url
 * into the image with Glide using the caller's context.
 */
package com.fenrenia.the_chosen_designers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class picsHolder extends RecyclerView.ViewHolder {
    ImageView img;
    View layout;
    public picsHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.img);
        layout = itemView.findViewById(R.id.layout);
    }

    void setImg(String url, Context c){
        Glide.with(c).load(url).into(img);

    }
}
