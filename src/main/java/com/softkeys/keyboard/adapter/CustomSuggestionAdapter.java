/*
 * Fills the keyboard's suggestion strip with one themed TextView per string in suggestions,
 * reporting taps with the item at the same position in a parallel items list. setSuggestionsList
 * replaces both lists together and redraws; updateSuggestionColor rereads the theme's text colour
 * and redraws. The two lists must match in length and order, since the text shown comes from one
 * and the item reported from the other.
 */
package com.softkeys.keyboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.softkeys.keyboard.R;
import com.softkeys.keyboard.listener.OnCustomSuggestionListener;
import com.softkeys.keyboard.utils.PreferenceUtils;

import java.util.List;

/**
 * The suggestion strip: shows one string per suggestion, and hands the matching item of the
 * suggestions list to the listener when one is tapped.
 */
public class CustomSuggestionAdapter extends RecyclerView.Adapter<CustomSuggestionAdapter.ViewHolder> {

    private final Context context;
    private final OnCustomSuggestionListener listener;
    private List<String> suggestions;
    private List<Object> items;
    private int textColor;

    public CustomSuggestionAdapter(Context context, List<String> suggestions, OnCustomSuggestionListener listener) {
        this.context = context;
        this.suggestions = suggestions;
        this.listener = listener;
        textColor = PreferenceUtils.getInstance(context).getThemeColor(R.array.theme_text);
    }

    public void setSuggestionsList(List<String> suggestions, List<Object> items) {
        this.suggestions = suggestions;
        this.items = items;
        notifyDataSetChanged();
    }

    public void updateSuggestionColor() {
        textColor = PreferenceUtils.getInstance(context).getThemeColor(R.array.theme_text);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(context).inflate(R.layout.suggestion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.text.setText(suggestions.get(position));
        holder.text.setTextColor(textColor);
        // The position is read when the tap happens, not at binding, so the reported item follows
        // the holder if rows moved after it was bound.
        holder.text.setOnClickListener(view -> listener.onSelectSuggestion(items.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
