/*
 * Lists every card under "cards" in a vertical RecyclerView through FirebaseRecyclerAdapter, which
 * keeps the rows in step with the database. Each bound row shows title, date and image, attaches a
 * live love-count listener on "loves/<key>", and opens ShowActivity with the card's key on tap.
 * CardHolder keeps each row's listener reference so that rebinding, recycling and onDestroy can
 * detach it.
 */
package com.fenrenia.the_chosen_designers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ViewAllCardsActivity extends AppCompatActivity {
    DatabaseReference mData;
    RecyclerView rv;
    FirebaseRecyclerAdapter<myNote,CardHolder> fra;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_cards);
        mData = FirebaseDatabase.getInstance().getReference().child("cards");
        rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        rv.setHasFixedSize(true);
        fra = new FirebaseRecyclerAdapter<myNote, CardHolder>(myNote.class,R.layout.row_card,CardHolder.class,mData) {
            @Override
            protected void populateViewHolder(final CardHolder viewHolder, myNote model, final int position) {
                viewHolder.setTitle(model.getTitle());
                viewHolder.setDate(model.getDate());
                viewHolder.setImg(model.getImg());
                // The database key of this card, the child name under "cards"; it is both the
                // "loves" child and the "id" extra that ShowActivity reads.
                final String key = getRef(position).getKey();

                DatabaseReference lovesRef = FirebaseDatabase.getInstance().getReference().child("loves").child(key);
                // This is a live listener, so the count updates whenever a love is pushed from any
                // device. A reused row first drops the listener of the card it showed before.
                viewHolder.removeLoveListener();
                viewHolder.loveRef = lovesRef;
                viewHolder.loveListener = lovesRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each love is one pushed child, so the child count is the total, e.g.
                        // three pushes show "3".
                        viewHolder.setLoveCount(dataSnapshot.getChildrenCount()+"");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ViewAllCardsActivity.this, ShowActivity.class);
                        i.putExtra("id",key);
                        ViewAllCardsActivity.this.startActivity(i);
                    }
                });
            }

            @Override
            public void onViewRecycled(CardHolder holder) {
                // Detaches the listener when the row leaves the screen, so off-screen rows stop
                // getting updates.
                holder.removeLoveListener();
            }
        };
        rv.setAdapter(fra);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter listening to "cards".
        fra.cleanup();
        // Recycling every row removes its love listener.
        rv.setAdapter(null);
    }

    /**
     * Holds a row's views plus the reference and listener of the love count currently attached to
     * it.
     */
    public static class CardHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView tv_title,tv_date,tv_love_count;
        View view;
        ImageView img;
        DatabaseReference loveRef;
        ValueEventListener loveListener;
        public CardHolder(View itemView) {
            super(itemView);
            mView = itemView;

            tv_title = (TextView) mView.findViewById(R.id.row_title);
            tv_date = (TextView) mView.findViewById(R.id.row_date);
            tv_love_count = (TextView) mView.findViewById(R.id.row_love_count);
            // Clicks are set on this inner layout, not on the whole item view.
            view = mView.findViewById(R.id.row_layout);
            img = (ImageView) mView.findViewById(R.id.row_img);
        }

        public  void setTitle(String title){
            tv_title.setText(title);
        }
        public  void setDate(String date){
            tv_date.setText(date);
        }
        /**
         * The value "non", in any letter case, hides the image; any other url loads with both disk
         * and memory cache skipped, so every bind fetches it again. Exceptions, including a null
         * url, are swallowed and leave the image as it was.
         */
        public void setImg(String url){
            try {
                if (url.equalsIgnoreCase("non"))
                    img.setVisibility(View.GONE);
                else {
                    img.setVisibility(View.VISIBLE);
                    Glide.with(img.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).crossFade().centerCrop().into(img);
                }
            }catch (Exception e){}
        }
        public  void setLoveCount(String count){
            tv_love_count.setText(count);
        }
        /**
         * Does nothing before a listener is first attached, while loveRef is still null.
         */
        public void removeLoveListener(){
            if (loveRef != null)
                loveRef.removeEventListener(loveListener);
        }
    }
}
