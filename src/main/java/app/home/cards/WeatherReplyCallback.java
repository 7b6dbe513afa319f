/*
 * Handles the reply to WeatherViewHolder's weather request on OkHttp's background thread. It first
 * clears the holder's fetching flag. On failure it posts an "Error" text, and on a good reply it
 * reads one day's description, temperature and icon URL, then posts them into the holder's views.
 */
package app.home.cards;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.image.ImageLoader;

class WeatherReplyCallback implements Callback {
    /**
     * The holder whose views are filled and whose fetching flag is reset.
     */
    final WeatherViewHolder holder;

    WeatherReplyCallback(final WeatherViewHolder holder) {
    this.holder = holder;
}

    @Override
    public void onFailure(Call call, IOException e) {
        // Cleared first so that a later location change can start a new request even after a
        // failure.
        WeatherViewHolder.setFetching(this.holder, false);
            final View itemView = holder.itemView;
            if (itemView != null) {
                // The view update is posted to the UI thread because this method runs on OkHttp's
                // callback thread.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView desc = WeatherReplyCallback.this.holder.descView;
                        if (desc != null) {
                            desc.setText("Error");
                        }
                    }
                });
            }
        }

    @Override
    public void onResponse(Call c, Response res) throws IOException {
        // Cleared before the body is read, so a new request may start while this reply is still
        // being parsed.
        WeatherViewHolder.setFetching(this.holder, false);
            if (res.isSuccessful() && res.body() != null) {
                String json = res.body().string();
                try {
                    JSONObject reply = new JSONObject(json);
                    // Only a code of 200 with a non-empty "data" array updates the views. Other
                    // codes, non-2xx replies and parse exceptions leave the views as they were.
                    if (reply.optInt("code") == 200) {
                        JSONArray data = reply.optJSONArray("data");
                        if (data != null && data.length() > 0) {
                            // the second entry is used when present, otherwise the first
                            JSONObject todayItem;
                            // With three entries, index 1 is used. With a single entry, index 0 is
                            // used.
                            if (data.length() > 1) {
                                todayItem = data.getJSONObject(1);
                            } else {
                                todayItem = data.getJSONObject(0);
                            }
                            if (todayItem != null) {
                                // optString returns an empty string for a missing key, so an
                                // absent field blanks the matching view.
                                final String weatherDesc = todayItem.optString("wea1");
                                final String temp = todayItem.optString("wendu1");
                                final String imgUrl = todayItem.optString("img1");
                                View itemView = holder.itemView;
                                if (itemView != null) {
                                    itemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            TextView textView;
                                            TextView desc = WeatherReplyCallback.this.holder.descView;
                                            if (desc != null) {
                                                textView = desc;
                                                textView.setText(weatherDesc);
                                            }
                                             desc = WeatherReplyCallback.this.holder.tempView;
                                            if (desc != null) {
                                                textView = desc;
                                                textView.setText(temp);
                                            }
                                            WeatherViewHolder owner = WeatherReplyCallback.this.holder;
                                            if (owner.iconView != null) {
                                                ImageLoader.with(owner.itemView.getContext()).load(imgUrl).into(WeatherReplyCallback.this.holder.iconView);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
}
