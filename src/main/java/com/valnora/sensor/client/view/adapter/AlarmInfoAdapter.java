/*
 * A RecyclerView adapter that sends view creation and binding through its public createHolder and
 * bindHolder hooks; as written it reports zero items, so RecyclerView never calls those hooks, and
 * createHolder would return null.
 */
package com.valnora.sensor.client.view.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

public class AlarmInfoAdapter extends RecyclerView.Adapter<AlarmInfoAdapter.AlarmInfoHolder>{

    @Override
    public AlarmInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public AlarmInfoHolder createHolder(ViewGroup parent, int viewType){
        return null;
    }

    @Override
    public void onBindViewHolder(AlarmInfoHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(AlarmInfoHolder holder, int position){

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    static class AlarmInfoHolder extends RecyclerView.ViewHolder{

        protected AlarmInfoHolder(){
            super(null);
        }
    }
}
