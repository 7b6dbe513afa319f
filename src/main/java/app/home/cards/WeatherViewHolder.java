/*
 * Displays current weather in a home-feed card. It requests it when constructed and again after
 * the user picks a location in WeatherLocationDialog. A per-instance fetching flag drops
 * overlapping requests; it is set in loadWeather and cleared by WeatherReplyCallback through
 * setFetching, and that callback also fills the views.
 */
package app.home.cards;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulerainhome.R;
import com.norvanex.rainhome.widget.WeatherLocationDialog;

import app.background.KvStore;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class WeatherViewHolder extends RecyclerView.ViewHolder {
    private final OkHttpClient httpClient;
    /**
     * descView, tempView and iconView are package-private so WeatherReplyCallback can write into
     * them.
     */
    TextView descView;
    boolean darkMode = false;
    TextView tempView;
    ImageView iconView;
    private boolean fetching = false;

    public WeatherViewHolder(View itemView, OkHttpClient httpClient) {
        super(itemView);
        this.httpClient = httpClient;
        this.descView = (TextView) itemView.findViewById(R.id.tv_weather_desc);
        this.tempView = (TextView) itemView.findViewById(R.id.tv_weather_temp);
        this.iconView = (ImageView) itemView.findViewById(R.id.iv_weather_icon);
        loadWeather();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherLocationDialog dialog = new WeatherLocationDialog();
                dialog.setNightMode(WeatherViewHolder.this.darkMode);
                dialog.setOnLocationUpdatedListener(new WeatherLocationDialog.LocationListener() {
                    @Override
                    public void onLocationSelected(String location) {
                        WeatherViewHolder.this.loadWeather();
                    }
                });
                dialog.show(itemView.getContext());
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    /**
     * Lets WeatherReplyCallback clear the private flag once the reply or failure arrives.
     */
    static void setFetching(WeatherViewHolder holder, boolean fetching) {
        holder.fetching = fetching;
    }

    /**
     * Returns at once while a request is outstanding, so a location chosen during that time does
     * not start a second request. A saved location is appended URL-encoded as the place parameter;
     * for example, "New York" becomes "?place=New%20York".
     */
    private void loadWeather() {
        if (this.fetching) {
            return;
        }
        this.fetching = true;
        String loc = KvStore.getString("weather-custom-location", "");
        String url = KvStore.getString("WEATHERSERVER", "https://admin.service.example/api/hulian/getWeather")
                + (!TextUtils.isEmpty(loc) ? "?place=" + Uri.encode(loc) : "");

        Request request = new Request.Builder().url(url).build();
        this.httpClient.newCall(request).enqueue(new WeatherReplyCallback(this));
    }

    /**
     * Only stores the flag, with no redraw. It is read when the location dialog opens, to set its
     * night mode.
     */
    public void setDarkMode(boolean enabled) {
        if (this.darkMode == enabled) {
            return;
        }
        this.darkMode = enabled;
    }
}
