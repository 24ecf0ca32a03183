/*
 * Builds the home list from MainItems, where getItemViewType passes each item's type straight
 * through as the viewType. For viewType 1, onCreateViewHolder wraps a newly created banner AdView
 * in an item_ad container; any other value inflates item_category. onBindViewHolder fills and
 * wires only the category holders, so ad rows keep whatever they got at creation. A tap hands the
 * bound MainItems object itself, not its position, to the listener.
 */
package com.velberia.desikahani.desibhabhi.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.velberia.desikahani.desibhabhi.Provider.PrefManager;
import com.velberia.desikahani.desibhabhi.R;
import com.velberia.desikahani.desibhabhi.model.MainItems;

import java.util.ArrayList;

/**
 * Home-screen rows: type 0 shows a category's name and count and reports taps, type 1 holds a
 * banner ad.
 */
public class MainCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the MainItems object of the tapped category row.
     */
    public interface OnItemClickListener {
        void onClickFunction(MainItems mainItems);
    }

    private final ArrayList<MainItems> mainItemsList;
    private final Context context;
    /**
     * Built once per adapter. Its constructor stores the string-resource defaults for any settings
     * keys that are still missing, including the banner id read below.
     */
    private final PrefManager prefManager;
    /**
     * Null until setOnItemClickListener is called; taps on categories are ignored until then.
     */
    private OnItemClickListener onItemClickListener;

    public MainCategoriesAdapter(ArrayList<MainItems> mainItemsList, Context context) {
        this.mainItemsList = mainItemsList;
        this.context = context;
        this.prefManager = new PrefManager(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type becomes the viewType. Only 1 is special-cased when creating rows, so an
        // item of type 2 would get a category row with its name and count.
        return mainItemsList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 1) {
            LinearLayout adContainer = (LinearLayout) inflater.inflate(R.layout.item_ad, parent, false);
            // The placement id is the value stored under the google_banner_id key, which
            // PrefManager copies from the string resource when the key is absent.
            AdView adView = new AdView(context, prefManager.pref.getString(prefManager.google_banner_id, null), AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            // The ad is created and loaded only when a holder is created, not on bind. A recycled
            // ad row therefore keeps the ad it already holds.
            adView.loadAd();
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; ad rows
            // need no view references.
            return new RecyclerView.ViewHolder(adContainer) {
            };
        }
        return new CategoryHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the item's type, decides what is bound, so ad holders are
        // skipped here.
        if (holder instanceof CategoryHolder) {
            // Final so the click listener reports this exact item even after the row is rebound
            // elsewhere.
            final MainItems mainItems = mainItemsList.get(position);
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            categoryHolder.category_name.setText(mainItems.getCategoryname());
            categoryHolder.category_count.setText(mainItems.getCounts());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onClickFunction(mainItems);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mainItemsList.size();
    }

    /**
     * Keeps the two text views found once at creation so binding does no lookups.
     */
    static class CategoryHolder extends RecyclerView.ViewHolder {
        final TextView category_name;
        final TextView category_count;

        CategoryHolder(View itemView) {
            super(itemView);
            category_name = itemView.findViewById(R.id.category_name);
            category_count = itemView.findViewById(R.id.category_count);
        }
    }
}
